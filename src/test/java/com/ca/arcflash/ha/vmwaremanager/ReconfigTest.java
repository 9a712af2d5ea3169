/*
 * Creates VMs through the manager on a server shared by the whole class, changes them, and reads
 * the result back. Results come through a separate VMwarePropertyManager connection, or from disk
 * files under the server's data directory. Helpers build disk and NIC specs, create a VM with two
 * E1000 NICs, and map a datastore path to a local file. Most tests use a VM name of their own so
 * their changes do not collide on the shared server. The detach tests delete a saved .obj file and
 * its directory under DeviceListObject.D2DInstallPath in a finally block.
 */
package com.ca.arcflash.ha.vmwaremanager;

import static org.junit.Assert.*;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.ClassRule;
import org.junit.Test;

import com.ca.arcflash.ha.vmwaremanagerIntf.CAVMDetails;
import com.ca.arcflash.ha.vmwaremanagerIntf.CAVirtualDisk;
import com.ca.arcflash.ha.vmwaremanagerIntf.CAVirtualNICCard;
import com.vmware.vim25.VirtualDevice;
import com.vmware.vim25.VirtualDeviceConfigSpec;
import com.vmware.vim25.VirtualDeviceConfigSpecFileOperation;
import com.vmware.vim25.VirtualDeviceConfigSpecOperation;
import com.vmware.vim25.VirtualDisk;
import com.vmware.vim25.VirtualDiskRawDiskMappingVer1BackingInfo;
import com.vmware.vim25.VirtualEthernetCard;
import com.vmware.vim25.VirtualEthernetCardNetworkBackingInfo;
import com.vmware.vim25.VirtualMachineConfigInfo;
import com.vmware.vim25.VirtualMachineConfigSpec;

import standin.Inventory;

/**
 * Reconfiguration of CPU, memory, NICs and disks through the library against the stand-in, each
 * test on a VM made with createVMwareVM.
 */
public class ReconfigTest
{
	@ClassRule
	public static StandInServerRule standIn = new StandInServerRule();

	/**
	 * VMs created by these tests go on this ESX host.
	 */
	static final String HOST = "esx41.lab.test";

	static CAVirtualDisk disk(String controller, String datastore)
	{
		CAVirtualDisk d = new CAVirtualDisk();
		d.setDiskController(controller);
		d.setDiskDataStore(datastore);
		// Capacity is fixed at 1024 KB; callers choose only controller and datastore.
		d.setCapacityinKB(1024);
		return d;
	}

	static CAVirtualNICCard nic(String label, String type, String network)
	{
		CAVirtualNICCard n = new CAVirtualNICCard();
		n.setLabel(label);
		n.setadapterType(type);
		n.setNetworkName(network);
		return n;
	}

	/**
	 * Creates a VM with 512 MB, one CPU and the two E1000 NICs "nic A" and "nic B" on "VM
	 * Network". It checks the returned name and returns the UUID for later calls.
	 */
	static String create(CAVMwareVirtualInfrastructureManager m, String name, ArrayList<CAVirtualDisk> disks) throws Exception
	{
		ArrayList<CAVirtualNICCard> nics = new ArrayList<CAVirtualNICCard>(Arrays.asList(nic("nic A", "E1000", "VM Network"), nic("nic B", "E1000", "VM Network")));
		CAVMDetails vm = m.createVMwareVM(name, 512, 1, "otherGuest", "vmx-08", "datastore1", HOST, StandInServerRule.DATACENTER, disks, nics, null, false);
		assertEquals(name, vm.getVmName());
		return vm.getUuid();
	}

	/** The VM's configuration as the server holds it, read with the library's property manager. */
	static VirtualMachineConfigInfo config(String name) throws Exception
	{
		// A connection of its own, apart from the manager under test, so what is read back is what
		// the server holds.
		VMwarePropertyManager pm = new VMwarePropertyManager();
		pm.makeConnection(VMwarePropertyManager.generateUrl("http", "127.0.0.1", standIn.port()), StandInServerRule.USER, StandInServerRule.PASSWORD, true);
		return pm.getVMConfigInfo(name, null);
	}

	/** The VM's NICs as "label type network". */
	static List<String> nics(String name) throws Exception
	{
		List<String> nics = new ArrayList<String>();
		// Entries read as label, device class and network, e.g. "nic A VirtualE1000 Backup
		// Network"; each card's backing is read as a network backing.
		for (VirtualDevice d : config(name).getHardware().getDevice())
			if (d instanceof VirtualEthernetCard)
				nics.add(d.getDeviceInfo().getLabel() + " " + d.getClass().getSimpleName() + " " + ((VirtualEthernetCardNetworkBackingInfo) d.getBacking()).getDeviceName());
		return nics;
	}

	static File file(String datastorePath)
	{
		// For "[datastore1] rc-disk/a.vmdk" the text between '[' and ']' gives the folder
		// "datastore1" under dataDir, and the trimmed rest gives "rc-disk/a.vmdk" inside it.
		return new File(new File(standIn.dataDir, datastorePath.substring(1, datastorePath.indexOf(']'))), datastorePath.substring(datastorePath.indexOf(']') + 1).trim());
	}

	@Test
	public void reconfiguresCpuCountAndMemory() throws Exception
	{
		CAVMwareVirtualInfrastructureManager m = standIn.connect();
		String uuid = create(m, "rc-cpu", new ArrayList<CAVirtualDisk>(Arrays.asList(disk("SCSI", "datastore1"))));
		// Both reconfigure calls return the VM name on success.
		assertEquals("rc-cpu", m.reconfigVMCPUCount("rc-cpu", uuid, 4));
		assertEquals("rc-cpu", m.reconfigVMMemory("rc-cpu", uuid, 3072));
		assertEquals(4, config("rc-cpu").getHardware().getNumCPU());
		assertEquals(3072, config("rc-cpu").getHardware().getMemoryMB());
		try
		{
			// fail throws AssertionError, which the catch of Exception lets through, so the test
			// fails if no exception comes; the catch checks that rc-cpu kept 3072 MB.
			m.reconfigVMMemory("no-such-vm", null, 1024);
			fail("an unknown VM must throw");
		}
		catch (Exception e)
		{
			assertEquals(3072, config("rc-cpu").getHardware().getMemoryMB());
		}
	}

	@Test
	public void addsMovesAndRemovesNics() throws Exception
	{
		CAVMwareVirtualInfrastructureManager m = standIn.connect();
		String uuid = create(m, "rc-nic", new ArrayList<CAVirtualDisk>(Arrays.asList(disk("SCSI", "datastore1"))));
		// Manual address type with no MAC set; the add must still succeed.
		CAVirtualNICCard manualWithoutMac = nic("nic C", "VMXNET3", "Backup Network");
		manualWithoutMac.setAddressType("manual");
		assertEquals("rc-nic", m.addNicCard("rc-nic", uuid, HOST, manualWithoutMac));
		// Moves nic A onto Backup Network.
		assertEquals("rc-nic", m.reconfigureVMNics("rc-nic", uuid, HOST, "nic A", "Backup Network"));
		assertEquals("rc-nic", m.removeNicCard("rc-nic", uuid, HOST, "nic B"));
		// After the three changes, nic A has moved, nic B is gone, and nic C is added, its VMXNET3
		// type showing as VirtualVmxnet3.
		List<String> expected = Arrays.asList("nic A VirtualE1000 Backup Network", "nic C VirtualVmxnet3 Backup Network");
		assertEquals(expected, nics("rc-nic"));
		// Removing a label that does not exist changes nothing and does not throw.
		m.removeNicCard("rc-nic", uuid, HOST, "no such nic");
		assertEquals(expected, nics("rc-nic"));
		try
		{
			m.removeAllVirtualNics("no-such-vm", null, HOST);
			fail("an unknown VM must throw");
		}
		catch (Exception e)
		{
			// The message is matched exactly, including its two spaces.
			assertEquals("unable to get Vm  mor for VM.", e.getMessage());
		}
		// Removing every NIC returns an empty list, and the server then reports none.
		assertTrue(m.removeAllVirtualNics("rc-nic", uuid, HOST).isEmpty());
		assertEquals(new ArrayList<String>(), nics("rc-nic"));
	}

	@Test(timeout = 60000)
	public void addsRemovesReordersDetachesAndAttachesDisks() throws Exception
	{
		CAVMwareVirtualInfrastructureManager m = standIn.connect();
		String vm = "rc-disk";
		// Two SCSI disks on different datastores and one IDE disk, so the URL list has three
		// entries.
		String uuid = create(m, vm, new ArrayList<CAVirtualDisk>(Arrays.asList(disk("SCSI", "datastore1"), disk("SCSI", "datastore2"), disk("IDE", "datastore1"))));
		ArrayList<String> urls = m.getCurrentDiskUrls(vm, uuid);
		assertEquals(3, urls.size());
		Disk_Info added = m.addVirtualDisk(vm, uuid, HOST, disk("SCSI", "datastore2"));
		// The new disk goes into a folder named after the VM on the chosen datastore, and its file
		// appears under the data directory.
		assertTrue(added.getdiskURL().startsWith("[datastore2] " + vm + "/"));
		assertTrue(file(added.getdiskURL()).isFile());
		// An unknown URL returns null; removing the added disk returns the VM name and deletes its
		// file.
		assertNull(m.removeVirtualDisk(vm, uuid, "[datastore2] " + vm + "/no-such.vmdk"));
		assertEquals(vm, m.removeVirtualDisk(vm, uuid, added.getdiskURL()));
		assertFalse(file(added.getdiskURL()).exists());
		assertEquals(urls, m.getCurrentDiskUrls(vm, uuid));

		// Swaps the first two disks and keeps the third.
		ArrayList<String> reversed = new ArrayList<String>(Arrays.asList(urls.get(1), urls.get(0), urls.get(2)));
		// The new order is returned, and getCurrentDiskInfo then lists the disks in that order.
		assertEquals(reversed, m.reconfigureVMDisks(vm, uuid, HOST, reversed));
		List<String> info = new ArrayList<String>();
		for (Disk_Info d : m.getCurrentDiskInfo(vm, uuid))
			info.add(d.getdiskURL());
		assertEquals(reversed, info);
		assertEquals(3, m.getDiskInfoForEdge(vm, uuid).size());
		// The IDE disk makes this true; no SCSI bus is shared and SCSI slots remain free.
		assertTrue(m.CheckifVMHasIDEDisks(vm, uuid));
		assertFalse(m.CheckifVMHasSharedSCSI(vm, uuid));
		assertTrue(m.CheckifVMHasSCSISlots(vm, uuid));

		String url = reversed.get(0);
		// The finally block deletes "<basename>_vmdk.obj" in this directory and then the
		// directory; File.delete removes a directory only when it is empty.
		String saved = DeviceListObject.D2DInstallPath + "Configuration\\DiskInfo\\" + vm;
		try
		{
			assertEquals(vm, m.detachVirtualDisk(vm, uuid, url));
			// Detaching drops the disk from the VM but leaves its file on the datastore.
			assertEquals(reversed.subList(1, 3), m.getCurrentDiskUrls(vm, uuid));
			assertTrue(file(url).isFile());
			assertEquals(vm, m.attachVirtualDisk(vm, uuid, url, "SCSI", HOST));
			assertTrue(m.getCurrentDiskUrls(vm, uuid).contains(url));
		}
		finally
		{
			// For "[ds] vm/a.vmdk" the name is "a_vmdk.obj": the text between the last '/' and
			// ".vmdk", plus the suffix.
			new File(saved + "\\" + url.substring(url.lastIndexOf('/') + 1, url.lastIndexOf(".vmdk")) + "_vmdk.obj").delete();
			new File(saved).delete();
		}
		// The IDE disk and a SCSI disk share unit 0 on their own controllers.
		assertEquals(3, m.getsnapDiskInfo(vm, uuid, m.createSnapshot(vm, uuid, "disks", null)).size());
	}

	@Test(timeout = 30000)
	public void removingAllNicsStopsAtARemovalTheServerRefuses() throws Exception
	{
		CAVMwareVirtualInfrastructureManager m = standIn.connect();
		// a running VM of hardware version 4 takes no device removal
		assertTrue(m.powerOnVM("win2003-old", null));
		try
		{
			m.removeAllVirtualNics("win2003-old", null, "esx55.lab.test");
			fail("a refused removal must throw");
		}
		catch (Exception e)
		{
			// After the refused removal the server still reports one NIC, and the VM stays powered
			// on for later tests on the shared server.
			assertEquals(1, nics("win2003-old").size());
		}
	}

	@Test
	public void readsDisksOfAVmWithARawDeviceMapping() throws Exception
	{
		CAVMwareVirtualInfrastructureManager m = standIn.connect();
		String vm = "rc-rdm";
		String uuid = create(m, vm, new ArrayList<CAVirtualDisk>(Arrays.asList(disk("SCSI", "datastore1"))));
		VirtualDisk rdm = new VirtualDisk();
		// A negative key marks a device the server has not yet numbered.
		rdm.setKey(-1);
		rdm.setCapacityInKB(1024);
		VirtualDiskRawDiskMappingVer1BackingInfo backing = new VirtualDiskRawDiskMappingVer1BackingInfo();
		backing.setFileName("[datastore1] " + vm + "/rdm.vmdk");
		rdm.setBacking(backing);
		// Takes the controller key of the existing disk, the last one if there were several, so
		// the mapping sits on the same controller.
		for (VirtualDevice d : config(vm).getHardware().getDevice())
			if (d instanceof VirtualDisk)
				rdm.setControllerKey(d.getControllerKey());
		VirtualDeviceConfigSpec change = new VirtualDeviceConfigSpec();
		change.setOperation(VirtualDeviceConfigSpecOperation.add);
		change.setFileOperation(VirtualDeviceConfigSpecFileOperation.create);
		change.setDevice(rdm);
		VirtualMachineConfigSpec spec = new VirtualMachineConfigSpec();
		spec.setDeviceChange(new VirtualDeviceConfigSpec[] {change});
		// Sent straight to the server, not through the manager, so the manager meets the mapping
		// only when it reads the VM.
		standIn.server.getVim().reconfigVM_Task(Inventory.mor("VirtualMachine", m.getVMMorefID(vm, uuid)), spec);

		// The mapping counts as no IDE disk, and SCSI slots still remain.
		assertFalse(m.CheckifVMHasIDEDisks(vm, uuid));
		assertTrue(m.CheckifVMHasSCSISlots(vm, uuid));
		List<Integer> units = new ArrayList<Integer>();
		for (Disk_Info d : m.getDiskInfoForEdge(vm, uuid))
			units.add(d.getDiskUnitNumber());
		// The first disk and the mapping read back as units 0 and 1.
		assertEquals(Arrays.asList(0, 1), units);
	}

	@Test
	public void attachesAnIdeDiskBesideTheCdrom() throws Exception
	{
		CAVMwareVirtualInfrastructureManager m = standIn.connect();
		String vm = "rc-ide";
		String uuid = create(m, vm, new ArrayList<CAVirtualDisk>(Arrays.asList(disk("SCSI", "datastore1"), disk("IDE", "datastore1"))));
		// Index 1 is the IDE disk, the second one passed to create, since the list follows
		// creation order here.
		String url = m.getCurrentDiskUrls(vm, uuid).get(1);
		String saved = DeviceListObject.D2DInstallPath + "Configuration\\DiskInfo\\" + vm;
		try
		{
			assertEquals(vm, m.detachVirtualDisk(vm, uuid, url));
			// the CD-ROM holds unit 0 of the first IDE controller
			assertEquals(vm, m.attachVirtualDisk(vm, uuid, url, "IDE", HOST));
			assertTrue(m.getCurrentDiskUrls(vm, uuid).contains(url));
		}
		finally
		{
			new File(saved + "\\" + url.substring(url.lastIndexOf('/') + 1, url.lastIndexOf(".vmdk")) + "_vmdk.obj").delete();
			new File(saved).delete();
		}
	}
}
