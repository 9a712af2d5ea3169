/*
 * Drives CAVMwareVirtualInfrastructureManager, and in two tests DeviceSpecManager and
 * VMPowerManager directly, against the server of StandInServerRule. Each outcome is checked from
 * two sides: config() reads the VM's configuration back over a separate VMwarePropertyManager
 * connection, and file() turns a datastore path into the file under the rule's data directory. All
 * tests share one server, so VMs created by one test remain in its inventory for the tests that
 * run after it. That is why each test creates VMs under names of its own.
 */
package com.ca.arcflash.ha.vmwaremanager;

import static org.junit.Assert.*;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InvalidClassException;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.ClassRule;
import org.junit.Test;

import com.ca.arcflash.ha.vmwaremanagerIntf.CAVMDetails;
import com.ca.arcflash.ha.vmwaremanagerIntf.CAVirtualDisk;
import com.ca.arcflash.ha.vmwaremanagerIntf.CAVirtualNICCard;
import com.vmware.vim25.ManagedObjectReference;
import com.vmware.vim25.OptionValue;
import com.vmware.vim25.VirtualDevice;
import com.vmware.vim25.VirtualDisk;
import com.vmware.vim25.VirtualDiskFlatVer2BackingInfo;
import com.vmware.vim25.VirtualEthernetCard;
import com.vmware.vim25.VirtualEthernetCardNetworkBackingInfo;
import com.vmware.vim25.VirtualMachineConfigInfo;

/**
 * VM lifecycle against the stand-in: create, save and recreate, delete and rename, power
 * and guest operations, identity. Each test makes its own VMs or uses inventory VMs no other test changes.
 */
public class VMLifecycleTest
{
	/**
	 * Started once for the class; inventory and datastore changes made by one test are seen by
	 * every later test.
	 */
	@ClassRule
	public static StandInServerRule standIn = new StandInServerRule();

	/**
	 * Host of the inventory on which every VM in these tests is created.
	 */
	static final String HOST = "esx41.lab.test";

	/** The VM's configuration on the server, read over a second connection of the property manager. */
	static VirtualMachineConfigInfo config(String name, String uuid) throws Exception
	{
		// A new property manager and login on each call, so the answer comes from the server and
		// not from the manager under test.
		VMwarePropertyManager pm = new VMwarePropertyManager();
		pm.makeConnection(VMwarePropertyManager.generateUrl("http", "127.0.0.1", standIn.port()), StandInServerRule.USER, StandInServerRule.PASSWORD, true);
		return pm.getVMConfigInfo(name, uuid);
	}

	/**
	 * The list holding these objects is handed to createVMwareVM, which records each disk's
	 * datastore path in it, read back with getDiskURL.
	 */
	static CAVirtualDisk disk(String controller, String datastore, long kb, boolean thin)
	{
		CAVirtualDisk d = new CAVirtualDisk();
		d.setDiskController(controller);
		d.setDiskDataStore(datastore);
		d.setCapacityinKB(kb);
		d.setThinProvisioning(thin);
		return d;
	}

	/**
	 * The label is derived from the other two, e.g. "E1000 on VM Network".
	 */
	static CAVirtualNICCard nic(String type, String network)
	{
		CAVirtualNICCard n = new CAVirtualNICCard();
		n.setadapterType(type);
		n.setNetworkName(network);
		n.setLabel(type + " on " + network);
		return n;
	}

	/**
	 * Fixed shape for every created VM: 512 MB, 2 CPUs, this guest id and hardware version,
	 * datastore1 for its configuration, and two NICs on two networks; only the name, disks and
	 * firmware choice vary.
	 */
	static CAVMDetails create(CAVMwareVirtualInfrastructureManager m, String name, ArrayList<CAVirtualDisk> disks, boolean uefi) throws Exception
	{
		return m.createVMwareVM(name, 512, 2, "windows7Server64Guest", "vmx-08", "datastore1", HOST, StandInServerRule.DATACENTER, disks,
				new ArrayList<CAVirtualNICCard>(Arrays.asList(nic("E1000", "VM Network"), nic("VMXNET3", "Backup Network"))), null, uefi);
	}

	static ArrayList<CAVirtualDisk> disks(CAVirtualDisk... d)
	{
		return new ArrayList<CAVirtualDisk>(Arrays.asList(d));
	}

	/**
	 * Expects "[store] rest": "[datastore1] new-app/new-app.vmx" gives <data
	 * dir>/datastore1/new-app/new-app.vmx, the text between '[' and ']' being the folder and the
	 * trimmed remainder the relative path.
	 */
	static File file(String datastorePath)
	{
		return new File(new File(standIn.dataDir, datastorePath.substring(1, datastorePath.indexOf(']'))), datastorePath.substring(datastorePath.indexOf(']') + 1).trim());
	}

	/**
	 * First extraConfig entry with that key, as text; null when no entry matches.
	 */
	static String extra(VirtualMachineConfigInfo c, String key)
	{
		for (OptionValue o : c.getExtraConfig())
			if (o.getKey().equals(key))
				return String.valueOf(o.getValue());
		return null;
	}

	@Test
	public void createsVMFromDisksAndNics() throws Exception
	{
		CAVMwareVirtualInfrastructureManager m = standIn.connect();
		// Two SCSI disks on different datastores and one IDE disk, to show how controllers and
		// file names are assigned.
		ArrayList<CAVirtualDisk> disks = disks(disk("SCSI", "datastore1", 2048, false), disk("SCSI", "datastore2", 1024, true), disk("IDE", "datastore1", 512, false));
		CAVMDetails vm = create(m, "new-app", disks, true);
		assertEquals("new-app", vm.getVmName());
		VirtualMachineConfigInfo c = config("new-app", vm.getUuid());
		assertEquals(vm.getUuid(), c.getInstanceUuid());
		assertEquals(512, c.getHardware().getMemoryMB());
		assertEquals(2, c.getHardware().getNumCPU());
		assertEquals("windows7Server64Guest", c.getGuestId());
		assertEquals("vmx-08", c.getVersion());
		// Requesting UEFI sets firmware to "efi"; the VCM key is set to "true" regardless.
		assertEquals("true", extra(c, "VCM"));
		assertEquals("efi", extra(c, "firmware"));
		List<String> devices = new ArrayList<String>();
		for (VirtualDevice d : c.getHardware().getDevice())
			if (d instanceof VirtualDisk)
			{
				VirtualDiskFlatVer2BackingInfo b = (VirtualDiskFlatVer2BackingInfo) d.getBacking();
				// One line per disk: controller key, datastore path, thin flag, and the size of
				// the file the server created.
				devices.add(d.getControllerKey() + " " + b.getFileName() + " " + b.getThinProvisioned() + " " + file(b.getFileName()).length());
			}
			else if (d instanceof VirtualEthernetCard)
				devices.add(d.getClass().getSimpleName() + " " + ((VirtualEthernetCardNetworkBackingInfo) d.getBacking()).getDeviceName());
		// Sizes are capacity in KB times 1024, e.g. 2048 KB gives 2097152 bytes. SCSI disks sit on
		// controller 1000 and the IDE disk on 200. Disk names are unique per datastore, not per
		// VM: datastore2 gets new-app.vmdk again, while the second disk on datastore1 becomes
		// new-app_1.vmdk. NICs follow the disks in the order given.
		assertEquals(Arrays.asList("1000 [datastore1] new-app/new-app.vmdk false 2097152", "1000 [datastore2] new-app/new-app.vmdk true 1048576",
				"200 [datastore1] new-app/new-app_1.vmdk false 524288", "VirtualE1000 VM Network", "VirtualVmxnet3 Backup Network"), devices);
		assertEquals("[datastore2] new-app/new-app.vmdk", disks.get(1).getDiskURL());
		assertEquals("[datastore1] new-app/new-app_1.vmdk", disks.get(2).getDiskURL());
		assertTrue(file("[datastore1] new-app/new-app.vmx").isFile() && file("[datastore1] new-app/new-app.nvram").isFile());

		// Creating a second VM under a taken name gives it the name plus a number in parentheses,
		// such as new-app(1). Without UEFI, no firmware key is written.
		CAVMDetails second = create(m, "new-app", disks(disk("SCSI", "datastore1", 256, true)), false);
		assertTrue(second.getVmName().matches("new-app\\(\\d+\\)"));
		assertNull(extra(config(second.getVmName(), second.getUuid()), "firmware"));
		try
		{
			// An unknown datacenter id fails before any VM is made, with an exception whose
			// message contains "Datacenter name not found".
			m.createVMwareVM("lost", 512, 1, "otherGuest", "vmx-08", "datastore1", HOST, "datacenter-99", disks, null, null, false);
			fail("an unknown datacenter id must throw");
		}
		catch (Exception e)
		{
			assertTrue(e.getMessage().contains("Datacenter name not found"));
		}
	}

	@Test
	public void ideDisksStopAtTheLastIdeController() throws Exception
	{
		VMwarePropertyManager pm = new VMwarePropertyManager();
		pm.makeConnection(VMwarePropertyManager.generateUrl("http", "127.0.0.1", standIn.port()), StandInServerRule.USER, StandInServerRule.PASSWORD, true);
		// The first Datacenter found supplies the host folder, and the host is then looked up by
		// name in it.
		ManagedObjectReference folder = pm.getHostFolder(pm.getDecendentMoRefs(null, "Datacenter").get(0));
		ManagedObjectReference host = pm.getHost(folder, HOST);
		DeviceSpecManager specs = new DeviceSpecManager(pm.getCRMor(host, folder), host, pm);
		// The same request is made four times on one DeviceSpecManager. The first three return
		// specs and the fourth returns null, so this instance keeps count of the slots it has
		// handed out; a new instance would start again.
		for (int i = 0; i < 3; i++)
			assertNotNull(specs.getVirtualDiskDeviceConfigSpec("datastore1", false, 2, 1024));
		assertNull(specs.getVirtualDiskDeviceConfigSpec("datastore1", false, 2, 1024));
	}

	@Test
	public void savesConfigurationAndRecreatesVMs() throws Exception
	{
		CAVMwareVirtualInfrastructureManager m = standIn.connect();
		CAVMDetails vm = create(m, "saved-app", disks(disk("SCSI", "datastore1", 2048, false), disk("SCSI", "datastore1", 1024, true)), true);
		// The snapshot's configuration is written to a local file in serialized form, which the
		// two readers below parse without contacting the server.
		String snap = m.createSnapshot("saved-app", vm.getUuid(), "before", "saved");
		File saved = File.createTempFile("saved-app", ".cfg");
		assertTrue(m.getSnapshotConfigInfo("saved-app", vm.getUuid(), snap, saved.getPath()));
		assertEquals("windows7Server64Guest", m.getGuestOSIdFromSerializedFile(saved.getPath()));
		assertTrue(m.getGuestOSIsUefiFromSerializedFile(saved.getPath()));

		// a new name and a datastore list: the disk listed by its path at the snapshot goes to datastore1, the other to datastore2
		VM_Info copy = m.createVMwareVM(saved.getPath(), null, HOST, StandInServerRule.DATACENTER, "", "datastore2",
				new String[] {"[datastore1] saved-app/saved-app_1.vmdk"}, new String[] {"datastore1"}, false, "copy-app", true, false, true);
		// A new VM gets a new instance UUID even though it is built from the saved configuration.
		assertEquals("copy-app", copy.getVMName());
		assertNotEquals(vm.getUuid(), copy.getVMvmInstanceUUID());
		assertEquals("[datastore2] copy-app/copy-app.vmx", copy.getVMVMX());
		// The unlisted disk went to the default datastore2 and the listed one to datastore1, each
		// under the new name. 1024 KB times 1024 gives the 1048576 bytes checked next, confirming
		// the 1024 KB disk is the one on datastore1.
		assertEquals(Arrays.asList("[datastore2] copy-app/copy-app.vmdk", "[datastore1] copy-app/copy-app.vmdk"), m.getCurrentDiskUrls("copy-app", copy.getVMvmInstanceUUID()));
		assertEquals(1024L * 1024, file("[datastore1] copy-app/copy-app.vmdk").length());
		// UEFI firmware is carried over from the saved configuration.
		assertEquals("efi", extra(config("copy-app", copy.getVMvmInstanceUUID()), "firmware"));

		// keepIdentity, no datastore: the VM with the saved instance UUID (renamed since) is replaced on its own datastore
		String bios = config("saved-app", vm.getUuid()).getUuid();
		assertTrue(m.renameVM("saved-app", vm.getUuid(), "saved-app-moved"));
		VM_Info same = m.createVMwareVM(saved.getPath(), null, HOST, StandInServerRule.DATACENTER, "", null, null, null, true, null, false, false, false);
		// The saved name comes back, and the renamed VM with the old instance UUID is gone. The
		// replacement has a different instance UUID but the same BIOS UUID, which is what keeping
		// identity preserves here.
		assertEquals("saved-app", same.getVMName());
		assertNull(m.getVMNameFromInstUUID(vm.getUuid()));
		assertEquals(bios, config("saved-app", same.getVMvmInstanceUUID()).getUuid());
		// Without a datastore argument, the configuration returns to datastore1, where the saved
		// VM lived.
		assertEquals("[datastore1] saved-app/saved-app.vmx", same.getVMVMX());

		File foreign = File.createTempFile("foreign", ".cfg");
		ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(foreign));
		// java.io.File is serializable, so the stream is well formed; the reader refuses it
		// because of its class alone.
		out.writeObject(new File("x"));
		out.close();
		try
		{
			m.getGuestOSIdFromSerializedFile(foreign.getPath());
			fail("a class outside the allowed packages must be refused");
		}
		catch (InvalidClassException expected) {}
	}

	@Test
	public void deletesAndRenamesVMs() throws Exception
	{
		CAVMwareVirtualInfrastructureManager m = standIn.connect();
		CAVMDetails a = create(m, "old-name", disks(disk("SCSI", "datastore1", 128, true), disk("SCSI", "datastore2", 128, true)), false);
		CAVMDetails b = create(m, "other", disks(disk("SCSI", "datastore1", 128, true)), false);
		assertTrue(m.renameVM("old-name", a.getUuid(), "new-name"));
		assertEquals("new-name", m.getVMNameFromInstUUID(a.getUuid()));
		// Renaming a VM that does not exist returns false instead of throwing.
		assertFalse(m.renameVM("no-such-vm", "00000000-0000-0000-0000-000000000000", "x"));
		// Deleting removes the VM from the inventory and its files on both datastores. A second
		// delete of the same VM returns false.
		assertTrue(m.deleteVM("new-name", a.getUuid()));
		assertNull(m.getVMNameFromInstUUID(a.getUuid()));
		assertFalse(file("[datastore1] old-name/old-name.vmx").exists());
		assertFalse(file("[datastore2] old-name/old-name.vmdk").exists());
		assertEquals("other", m.getVMNameFromInstUUID(b.getUuid()));
		assertFalse(m.deleteVM("new-name", a.getUuid()));
	}

	@Test
	public void powerAndGuestOperations() throws Exception
	{
		CAVMwareVirtualInfrastructureManager m = standIn.connect();
		CAVMDetails vm = create(m, "power-app", disks(disk("SCSI", "datastore1", 128, true)), false);
		assertEquals(powerState.poweredOff, m.getVMPowerstate("power-app", vm.getUuid()));
		assertTrue(m.powerOnVM("power-app", vm.getUuid()));
		// Powering on a VM that is already on returns false.
		assertFalse(m.powerOnVM("power-app", vm.getUuid()));
		assertEquals(powerState.poweredOn, m.getVMPowerstate("power-app", vm.getUuid()));
		m.powerOffVM("power-app", vm.getUuid());
		assertEquals(powerState.poweredOff, m.getVMPowerstate("power-app", vm.getUuid()));

		// win2008-app runs VMware Tools, centos6-web runs without them
		assertTrue(StandInServerRule.errorsOf(() -> { m.rebootVM("win2008-app", null); m.mountVMwareToolsImage("win2008-app", null); }).isEmpty());
		assertEquals(powerState.poweredOn, m.getVMPowerstate("win2008-app", null));
		List<String> errors = StandInServerRule.errorsOf(() -> { m.shutdownVM("centos6-web", null); m.rebootVM("power-app", null); m.mountVMwareToolsImage("power-app", null); });
		// The messages are compared exactly, including the single and double spaces after "Error
		// :". The first comes from the shutdown without VMware Tools, and the other two from the
		// reboot and mount on the powered-off power-app.
		assertEquals(Arrays.asList("Error :  VMware Tools are not running.", "Error : Operation cannot be performed in the current power state of the VM",
				"Error :  Operation cannot be performed in the current power state of the VM"), errors);
		// The failed guest shutdown leaves centos6-web running.
		assertEquals(powerState.poweredOn, m.getVMPowerstate("centos6-web", null));
		assertTrue(StandInServerRule.errorsOf(() -> { m.shutdownVM("win2008-app", null); }).isEmpty());
		assertEquals(powerState.poweredOff, m.getVMPowerstate("win2008-app", null));
		// Leaves win2008-app powered on, as it was after the reboot.
		assertTrue(m.powerOnVM("win2008-app", null));
	}

	@Test
	public void changesInstanceUuidAndEnablesDiskUuid() throws Exception
	{
		CAVMwareVirtualInfrastructureManager m = standIn.connect();
		CAVMDetails vm = create(m, "identity-app", disks(disk("SCSI", "datastore1", 128, true)), false);
		String newUuid = "50211111-2222-4333-8444-555566667777";
		assertTrue(m.setInstanceUUID("identity-app", vm.getUuid(), newUuid));
		// After the change, the VM is found only under the new instance UUID.
		assertEquals("identity-app", m.getVMNameFromInstUUID(newUuid));
		assertNull(m.getVMNameFromInstUUID(vm.getUuid()));
		// An unknown name with the now stale UUID gives false.
		assertFalse(m.setInstanceUUID("no-such-vm", vm.getUuid(), newUuid));

		// A Windows Server 2008 guest gets disk UUIDs once it runs.
		assertTrue(m.enableDiskUUIDForVM("identity-app", newUuid));
		// A true result while the VM is off does not mean the flag changed; only after power-on
		// does the configuration show disk UUIDs enabled.
		assertFalse(config("identity-app", newUuid).getFlags().getDiskUuidEnabled());
		assertTrue(m.powerOnVM("identity-app", newUuid));
		assertTrue(m.enableDiskUUIDForVM("identity-app", newUuid));
		assertTrue(config("identity-app", newUuid).getFlags().getDiskUuidEnabled());
		// An unknown VM with a null UUID gives false.
		assertFalse(m.enableDiskUUIDForVM("no-such-vm", null));
	}

	@Test
	public void resetAndSuspendFailuresReachTheCaller() throws Exception
	{
		CAVMwareVirtualInfrastructureManager m = standIn.connect();
		CAVMDetails vm = create(m, "reset-app", disks(disk("SCSI", "datastore1", 128, true)), false);
		VMwarePropertyManager pm = new VMwarePropertyManager();
		pm.makeConnection(VMwarePropertyManager.generateUrl("http", "127.0.0.1", standIn.port()), StandInServerRule.USER, StandInServerRule.PASSWORD, true);
		VMPowerManager power = new VMPowerManager();
		// VMPowerManagerInit must run before resetVM or suspendVM, to give the power manager its
		// connection.
		power.VMPowerManagerInit(pm);
		// Both operations on the powered-off VM throw, with a message built from the operation
		// name, e.g. "Error: Virtual Machine reset-app reset failed".
		for (String op : new String[] {"reset", "suspend"})
			try
			{
				if (op.equals("reset"))
					power.resetVM("reset-app", vm.getUuid());
				else
					power.suspendVM("reset-app", vm.getUuid());
				fail("a failed " + op + " of a powered-off VM must throw");
			}
			catch (Exception e)
			{
				assertEquals("Error: Virtual Machine reset-app " + op + " failed", e.getMessage());
			}
		assertTrue(m.powerOnVM("reset-app", vm.getUuid()));
		// Once the VM is on, reset succeeds and leaves it in a state where suspend also succeeds,
		// so the VM ends suspended.
		power.resetVM("reset-app", vm.getUuid());
		power.suspendVM("reset-app", vm.getUuid());
		assertEquals(powerState.suspended, m.getVMPowerstate("reset-app", vm.getUuid()));
	}
}
