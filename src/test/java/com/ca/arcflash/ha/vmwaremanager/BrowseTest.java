/*
 * Checks the read-only queries of CAVMwareVirtualInfrastructureManager against the server that the
 * class rule starts. One connection is opened before all tests and closed after them, and each
 * test compares host, datastore, network, VM and resource-pool answers with fixed inventory
 * values. Several tests also check what comes back from a manager that never connected, a null
 * node or a node whose data center matches nothing: null, false, zero or an empty array, not an
 * exception. All tests share the static manager and node objects.
 */
package com.ca.arcflash.ha.vmwaremanager;

import static org.junit.Assert.*;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;

import com.ca.arcflash.ha.vmwaremanagerIntf.CAVirtualNICCard;

/** Browsing against the stand-in's inventory; no test changes it. */
public class BrowseTest
{
	@ClassRule
	public static StandInServerRule standIn = new StandInServerRule();

	static final String UUID21 = "5021a1b2-c3d4-4e5f-8a9b-0c1d2e3f4a01", UUID22 = "5021a1b2-c3d4-4e5f-8a9b-0c1d2e3f4a02";
	static CAVMwareVirtualInfrastructureManager m;
	/**
	 * unknownDc names esx41's host but gets data center datacenter-99 in connect(); lookups
	 * through it are expected to find nothing.
	 */
	static ESXNode esx41, esx55, unknownDc;

	@BeforeClass
	public static void connect() throws Exception
	{
		m = standIn.connect();
		esx41 = standIn.host("esx41.lab.test");
		esx55 = standIn.host("esx55.lab.test");
		unknownDc = standIn.host("esx41.lab.test");
		unknownDc.setDataCenter("datacenter-99");
	}

	@AfterClass
	public static void close() throws Exception
	{
		m.close();
	}

	/** VM name to power state, sorted by name. */
	static Map<String, Boolean> vms(List<VM_Info> list)
	{
		// The TreeMap sorts by name, so the comparisons do not depend on the order the server
		// lists VMs in; a repeated name would keep only its last power state.
		Map<String, Boolean> map = new TreeMap<String, Boolean>();
		for (VM_Info vm : list)
			map.put(vm.getVMName(), vm.getVMPowerstate());
		return map;
	}

	@Test
	public void serverFacts() throws Exception
	{
		assertEquals(VMwareServerType.virtualCenter, m.getVMwareServerType());
		assertEquals("5.5.0", m.GetESXServerVersion());
		// A manager that never connected answers null rather than throwing.
		assertNull(new CAVMwareVirtualInfrastructureManager().GetESXServerVersion());
	}

	@Test
	public void listsHosts() throws Exception
	{
		List<String> hosts = new ArrayList<String>();
		for (ESXNode node : m.getESXNodeList())
			hosts.add(node.getEsxName() + "@" + node.getDataCenter() + "/" + node.getClusterName() + node.isSkipNode());
		// A null cluster name would print as "null"; the expected strings show it empty and no
		// node skipped.
		assertEquals(Arrays.asList("esx41.lab.test@datacenter-2/false", "esx55.lab.test@datacenter-2/false"), hosts);
		assertNull(new CAVMwareVirtualInfrastructureManager().getESXNodeList());
	}

	@Test
	public void hostDetails() throws Exception
	{
		assertEquals("4.1.0", m.getESXHostVersion(esx41));
		assertEquals("5.5.0", m.getESXHostVersion(esx55));
		Host_Info big = m.getHostInfo(esx41), small = m.getHostInfo(esx55);
		assertEquals(8, big.getCpuCount());
		// 34359738368 bytes is 32 GiB, and 17179869184 below is 16 GiB.
		assertEquals(34359738368L, big.getMemorySize());
		assertEquals(4, small.getCpuCount());
		assertEquals(17179869184L, small.getMemorySize());
		assertFalse(m.isESXHostSupportUEFI(esx41));
		assertTrue(m.isESXHostSupportUEFI(esx55));
		assertFalse(m.isESXinMaintainenceMode(esx41));
		assertTrue(m.isESXinMaintainenceMode(esx55));
		ESXDNSConfig dns = m.getESXDNSConfig(esx55);
		assertEquals("esx55.lab.test", dns.getHostName() + "." + dns.getDomainName());
		assertNull(m.getESXHostVersion(unknownDc));
		assertNull(m.getHostInfo(unknownDc));
		assertNull(m.getESXDNSConfig(unknownDc));
	}

	@Test
	public void datastores() throws Exception
	{
		assertEquals(Arrays.asList("datastore1", "datastore2"), m.getESXHostDataStoreList(esx41));
		assertEquals(Arrays.asList("datastore2"), m.getESXHostDataStoreList(esx55));
		assertEquals(1, m.getDataStoreBlockSize(esx41, "datastore1"));
		assertEquals(8, m.getDataStoreBlockSize(esx41, "datastore2"));
		// esx55 does not list datastore1, and the query answers 0 rather than failing.
		assertEquals(0, m.getDataStoreBlockSize(esx55, "datastore1"));
		assertEquals(3, m.getDataStoreVMFSVersion(esx41, "datastore1"));
		assertEquals(5, m.getDataStoreVMFSVersion(esx55, "datastore2"));

		VMwareStorage[] all = m.getVMwareStorages(esx41, null);
		assertEquals(2, all.length);
		assertEquals("datastore1", all[0].getName());
		// 536870912000 - 322122547200 = 214748364800.
		assertEquals(536870912000L - 322122547200L, all[0].getColdStandySize());
		VMwareStorage[] named = m.getVMwareStorages(esx41, new String[] {"datastore2"});
		assertEquals("datastore2", named[0].getName());
		// Naming one datastore returns only that one, at index 0; 1099511627776 - 879609302220 =
		// 219902325556.
		assertEquals(1099511627776L - 879609302220L, named[0].getOtherSize());

		// The expected size is summed from the bytes really in the VM's folder, so it follows the
		// files rather than a fixed number.
		long vmFiles = 0;
		for (File f : new File(standIn.dataDir, "datastore1/win2008-app").listFiles())
			vmFiles += f.length();
		VMwareStorage[] perVm = m.getVMwareStoragesPerVM(esx41, UUID21, "win2008-app");
		assertEquals(1, perVm.length);
		assertEquals("datastore1", perVm[0].getName());
		assertEquals(vmFiles, perVm[0].getColdStandySize());
		// Per VM, the cold standby figure is the VM's own files, and the other figure is the rest:
		// 214748364800 - vmFiles.
		assertEquals(536870912000L - 322122547200L - vmFiles, perVm[0].getOtherSize());

		assertNull(m.getESXHostDataStoreList(null));
		// With a null node the list query returns null, but the storage query returns an empty
		// array.
		assertEquals(0, m.getVMwareStorages(null, null).length);
	}

	/** Threads size two VMs at once; each call must search its own VM's folder. */
	@Test
	public void vmSizesConcurrently() throws Exception
	{
		final String[][] vms = {{UUID21, "win2008-app"}, {UUID22, "centos6-web"}};
		// Synchronized because all four threads may add to it at once.
		final List<String> wrong = Collections.synchronizedList(new ArrayList<String>());
		Thread[] threads = new Thread[4];
		for (int t = 0; t < 4; t++)
		{
			// t % 2 alternates the two VMs, so two threads query each one.
			final String[] vm = vms[t % 2];
			// The expected size is read on the main thread before any thread starts, so every
			// later answer is checked against it.
			final long size = m.getVMwareStoragesPerVM(esx41, vm[0], vm[1])[0].getColdStandySize();
			threads[t] = new Thread()
			{
				public void run()
				{
					for (int i = 0; i < 10; i++)
						try
						{
							if (m.getVMwareStoragesPerVM(esx41, vm[0], vm[1])[0].getColdStandySize() != size)
								wrong.add(vm[1]);
						}
						catch (Exception e)
						{
							wrong.add(vm[1] + ": " + e);
						}
				}
			};
		}
		for (Thread t : threads)
			t.start();
		for (Thread t : threads)
			t.join();
		// Comparing the text with "[]" makes a failure print every mismatch and exception.
		assertEquals("[]", wrong.toString());
	}

	@Test
	public void networks() throws Exception
	{
		// Lists are compared in order, so the server's listing order is part of the check.
		assertEquals(Arrays.asList("VM Network", "Backup Network"), m.getVirtualNetworkList(esx41));
		assertEquals(Arrays.asList("VM Network"), m.getVirtualNetworkList(esx55));
		assertEquals(Arrays.asList("E1000", "Flexible", "VMXNET2", "VMXNET3"), m.getVirtualNetworkAdapterList(esx41));
		assertNull(m.getVirtualNetworkList(unknownDc));
	}

	@Test
	public void listsVMs() throws Exception
	{
		Map<String, Boolean> expected = new TreeMap<String, Boolean>();
		expected.put("centos6-web", true);
		expected.put("win2008-app", true);
		assertEquals(expected, vms(m.getVMNames(esx41, false)));
		// The flag makes no difference to esx41's two VMs.
		assertEquals(expected, vms(m.getVMNames(esx41, true)));
		assertEquals("{win2003-old=false}", vms(m.getVMNames(esx55, false)).toString());
		assertEquals("{win2008-app=true}", vms(m.getVMNamesforEdge(esx41)).toString());
		assertEquals("{}", vms(m.getVMNamesforEdge(esx55)).toString());
		List<VM_Info> windows = m.getWindowsVMNames(esx41);
		assertEquals("{win2008-app=true}", vms(windows).toString());
		assertEquals("192.0.2.10", windows.get(0).getVMIP());
		assertEquals("{win2008-app=true}", vms(m.getnonVCMVMNames(esx41)).toString());
		// lost-nfs-vm appears here but not in getVMNames(esx55, false) above.
		assertEquals("{lost-nfs-vm=false, win2003-old=false}", vms(m.getnonVCMVMNames(esx55)).toString());
		assertTrue(m.isvmVCM("centos6-web", UUID22));
		assertFalse(m.isvmVCM("win2008-app", null));
		assertNull(m.getVMNames(null, false));
		assertNull(m.getnonVCMVMNames(unknownDc));
	}

	@Test
	public void resourcePools() throws Exception
	{
		List<String> pools = new ArrayList<String>();
		for (ResPool_Info pool : m.getresPool(esx41))
			pools.add(pool.getpoolName() + ":" + pool.getpoolMoref() + "<" + pool.getparentPoolMoref());
		// The root pool "Resources" gives itself, resgroup-8, as its parent.
		assertEquals(Arrays.asList("Resources:resgroup-8<resgroup-8", "Backup Pool:resgroup-50<resgroup-8"), pools);
		assertTrue(m.checkResPool(esx41, "resgroup-50"));
		assertFalse(m.checkResPool(esx41, "resgroup-99"));
		// resgroup-50 is listed only under esx41, so the check on esx55 is false.
		assertFalse(m.checkResPool(esx55, "resgroup-50"));
		assertNull(m.getresPool(null));
		assertFalse(m.checkResPool(null, "resgroup-50"));
	}

	@Test
	public void nicObjects() throws Exception
	{
		VMwarePropertyManager pm = new VMwarePropertyManager();
		// A separate property-manager connection, over plain http to the rule's port, is made
		// apart from m.
		pm.makeConnection(VMwarePropertyManager.generateUrl("http", "127.0.0.1", standIn.port()), StandInServerRule.USER, StandInServerRule.PASSWORD, true);
		CAVirtualNICCard[] nics = Vim25BrowseManager.getVim25BrowseMgrObj(pm).getNicObjects("centos6-web");
		assertEquals(1, nics.length);
		assertEquals("E1000/Network adapter 1/Backup Network/generated",
				nics[0].getadapterType() + "/" + nics[0].getLabel() + "/" + nics[0].getNetworkName() + "/" + nics[0].getAddressType());
	}

	@Test
	public void vmFacts() throws Exception
	{
		VM_Info info = m.getVMInfo("win2008-app", null);
		// Joining the five fields into one string makes a mismatch show all of them at once.
		assertEquals(UUID21 + " esx41.lab.test Resources 192.0.2.10 true",
				info.getVMvmInstanceUUID() + " " + info.getvmEsxHost() + " " + info.getVMresPool() + " " + info.getVMIP() + " " + info.getVMPowerstate());
		ArrayList<String> ips = new ArrayList<String>(Arrays.asList("192.0.2.99", "192.0.2.10"));
		assertEquals("win2008-app", m.getVMInfoByIP(ips, "esx41.lab.test", StandInServerRule.DATACENTER).getVMName());
		assertTrue(m.getVMByIP(ips, "esx41.lab.test", StandInServerRule.DATACENTER));
		ips.remove(1);
		assertNull(m.getVMInfoByIP(ips, "esx41.lab.test", StandInServerRule.DATACENTER));
		assertTrue(m.isVMExistWithUuidVMname(UUID21, "win2008-app"));
		// replace swaps every '1' in the UUID, so no VM carries the result.
		assertFalse(m.isVMExistWithUuidVMname(UUID21.replace('1', '9'), "win2008-app"));
		assertEquals("centos6-web", m.getVMNameFromInstUUID(UUID22));
		// 1 marks a name that is in use and 2 a free one.
		assertEquals(1, m.isVMnameUsed("win2003-old"));
		assertEquals(2, m.isVMnameUsed("no-such-vm"));
		assertEquals("vm-22", m.getVMMorefID("centos6-web", null));
		assertEquals("vmx-04", m.getVMVersion("win2003-old", null));
		assertEquals(powerState.poweredOn, m.getVMPowerstate("win2008-app", null));
		assertEquals(powerState.poweredOff, m.getVMPowerstate("win2003-old", null));
		assertEquals(8384, m.checkVMToolsVersion("win2008-app", null));
		// centos6-web, looked up by UUID, reports tools version 0.
		assertEquals(0, m.checkVMToolsVersion("centos6-web", UUID22));
		try
		{
			m.getVMInfo("no-such-vm", null);
			fail("an unknown VM gives no information");
		}
		catch (Exception e)
		{
			// The message is compared exactly, double space included.
			assertEquals("unable to get Vm  mor for VM.", e.getMessage());
		}
	}
}
