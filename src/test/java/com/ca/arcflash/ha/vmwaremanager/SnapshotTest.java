/*
 * Drives the manager's snapshot calls against a server shared by the class and checks the results
 * through the manager's own listing, lookup and disk calls. The tests work on different VMs so the
 * snapshot trees do not mix: win2003-old for the depth limit, win2008-app for parent and child,
 * and centos6-web for revert and removal. Snapshots are identified by the ids the create calls
 * return. Their descriptions serve as the GUID keys in the GUID listing.
 */
package com.ca.arcflash.ha.vmwaremanager;

import static org.junit.Assert.*;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import org.junit.ClassRule;
import org.junit.Test;

import com.ca.arcflash.ha.vmwaremanagerIntf.CAVirtualDisk;

/**
 * Take, read, revert and remove snapshots. Each test works on a VM of its own.
 */
public class SnapshotTest
{
	@ClassRule
	public static StandInServerRule standIn = new StandInServerRule();

	/**
	 * An id that no snapshot here has, used to reach the null and false results.
	 */
	private static final String UNKNOWN = "snapshot-999";

	/**
	 * Adds a 2048 KB SCSI disk on esx41.lab.test to the VM found by name.
	 */
	private static void addDisk(CAVMwareVirtualInfrastructureManager m, String vm, String datastore) throws Exception
	{
		CAVirtualDisk disk = new CAVirtualDisk();
		disk.setDiskController("SCSI");
		disk.setDiskDataStore(datastore);
		disk.setCapacityinKB(2048);
		assertNotNull(m.addVirtualDisk(vm, null, "esx41.lab.test", disk));
	}

	@Test
	public void takesSnapshotsUntilTheServerRefuses() throws Exception
	{
		CAVMwareVirtualInfrastructureManager m = standIn.connect();
		// A caller may leave the description out; the server records an empty one.
		String first = m.createSnapshot("win2003-old", null, "s0", null);
		// The native call returns an error record: code 0 on success, with the new snapshot's id
		// in getSnapURL.
		snaperrorInfo second = m.createNativeSnapshot("win2003-old", null, "s1", "d1");
		assertEquals(0, second.getErrorCode());
		Map<String, String> expected = new HashMap<String, String>();
		expected.put(first, "s0");
		expected.put(second.getSnapURL(), "s1");
		assertEquals(expected, m.listVMSnapShots("win2003-old", null));
		Map<String, String> byGuid = new HashMap<String, String>();
		// The GUID listing keys each name by its description, so the snapshot taken without one
		// sits under the empty string.
		byGuid.put("", "s0");
		byGuid.put("d1", "s1");
		assertEquals(byGuid, m.listVMSnapShotswithGUID("win2003-old", null));
		// The newest snapshot is the current one.
		assertEquals(second.getSnapURL(), m.getCurrentSnapshotforVCM("win2003-old", null));

		// Each snapshot is the child of the one before; the server refuses one beyond its depth.
		int taken = 2;
		snaperrorInfo refused;
		// The loop stops at the first refusal or at 40. Starting from the two above, s2 to s30
		// succeed and take taken to 31, and the next attempt, s31, is refused.
		while ((refused = m.createNativeSnapshot("win2003-old", null, "s" + taken, "d" + taken)).getErrorCode() == 0 && taken < 40)
		{
			taken++;
		}
		assertEquals(31, taken);
		assertEquals(1, refused.getErrorCode());
		assertEquals("Exceeded the maximum number of permitted snapshots.", refused.getErrorString());
		// A refusal carries code 1, the server's message and an empty id.
		assertEquals("", refused.getSnapURL());
		// At the limit createSnapshot returns null instead of throwing, and the count stays at 31.
		assertNull(m.createSnapshot("win2003-old", null, "again", "again"));
		assertEquals(31, m.listVMSnapShots("win2003-old", null).size());
		try
		{
			m.createNativeSnapshot("no-such-vm", null, "s", "d");
			fail("a snapshot of an unknown VM");
		}
		catch (Exception e)
		{
			assertEquals("unable to get Vm  mor for VM.", e.getMessage());
		}
	}

	@Test
	public void readsAParentAndAChildSnapshot() throws Exception
	{
		CAVMwareVirtualInfrastructureManager m = standIn.connect();
		String vm = "win2008-app";
		// The VM starts with no snapshots on this server.
		assertFalse(m.VMHasSnapshot(vm, null));
		String parent = m.createSnapshot(vm, null, "before", "guid-a");
		addDisk(m, vm, "datastore1");
		ArrayList<String> disks = m.getCurrentDiskUrls(vm, null);
		// Taken after the added disk, so this snapshot's disk list includes it.
		String child = m.createSnapshot(vm, null, "after", "guid-b");

		Map<String, String> byId = new HashMap<String, String>();
		byId.put(parent, "before");
		byId.put(child, "after");
		assertEquals(byId, m.listVMSnapShots(vm, null));
		Map<String, String> byGuid = new HashMap<String, String>();
		byGuid.put("guid-a", "before");
		byGuid.put("guid-b", "after");
		assertEquals(byGuid, m.listVMSnapShotswithGUID(vm, null));
		assertEquals(parent, m.getParentSnapshot(vm, null, child));
		// A root snapshot and an unknown id both have no parent.
		assertNull(m.getParentSnapshot(vm, null, parent));
		assertNull(m.getParentSnapshot(vm, null, UNKNOWN));
		assertTrue(m.VMHasSnapshot(vm, null));
		assertEquals(child, m.getCurrentSnapshot(vm, null));
		assertEquals("guid-a", m.getSnpashotDescription(vm, null, parent));
		// The description "guid-b" is found from "GUID-B", so this lookup ignores case.
		assertEquals(child, m.getTargetSnapURL(vm, null, "GUID-B"));
		assertNull(m.getSnpashotDescription(vm, null, UNKNOWN));

		// The parent has the VM's first disk, the child the disk files of its moment.
		assertEquals(Arrays.asList("[datastore1] win2008-app/win2008-app.vmdk"), urls(m.getsnapDiskInfo(vm, null, parent)));
		assertEquals(disks, urls(m.getsnapDiskInfo(vm, null, child)));
		// ADR info for the child lists both disks; getDiskUnitNumber reads back the disk label,
		// such as "Hard disk 1", and both types are SCSI.
		ArrayList<AdrDisk_Info> adr = m.getADRDiskInfo(vm, null, child);
		assertEquals(2, adr.size());
		assertEquals(Arrays.asList(disks.get(0), "Hard disk 1", "SCSI", disks.get(1), "Hard disk 2", "SCSI"), Arrays.asList(
				adr.get(0).getdiskURL(), adr.get(0).getDiskUnitNumber(), adr.get(0).getdiskType(),
				adr.get(1).getdiskURL(), adr.get(1).getDiskUnitNumber(), adr.get(1).getdiskType()));
		// An unknown id gives null from both disk reads.
		assertNull(m.getsnapDiskInfo(vm, null, UNKNOWN));
		assertNull(m.getADRDiskInfo(vm, null, UNKNOWN));

		// Once the VM is off, getCurrentSnapshot returns null while the VCM variant still reports
		// the child.
		m.powerOffVM(vm, null);
		assertNull(m.getCurrentSnapshot(vm, null));
		assertEquals(child, m.getCurrentSnapshotforVCM(vm, null));
	}

	/**
	 * Disk URLs in the order the disk list gives them.
	 */
	private static ArrayList<String> urls(ArrayList<Disk_Info> disks)
	{
		ArrayList<String> urls = new ArrayList<String>();
		for (Disk_Info disk : disks)
		{
			urls.add(disk.getdiskURL());
		}
		return urls;
	}

	@Test
	public void revertsAndRemovesSnapshots() throws Exception
	{
		CAVMwareVirtualInfrastructureManager m = standIn.connect();
		String vm = "centos6-web";
		String oneDisk = m.createSnapshot(vm, null, "one disk", "g1");
		addDisk(m, vm, "datastore2");
		String twoDisks = m.createSnapshot(vm, null, "two disks", "g2");

		// Reverting to the one-disk snapshot leaves one disk; reverting to the later one brings
		// the second back.
		assertTrue(m.revertToSnapshot(vm, null, oneDisk));
		assertEquals(1, m.getCurrentDiskUrls(vm, null).size());
		assertTrue(m.revertToSnapshot(vm, null, twoDisks));
		assertEquals(2, m.getCurrentDiskUrls(vm, null).size());
		// An unknown id returns false rather than throwing.
		assertFalse(m.revertToSnapshot(vm, null, UNKNOWN));

		// A disk added after the current snapshot goes away with a revert to it.
		addDisk(m, vm, "datastore2");
		assertEquals(3, m.getCurrentDiskUrls(vm, null).size());
		assertTrue(m.revertToCurrentSnapshot(vm, null));
		assertEquals(2, m.getCurrentDiskUrls(vm, null).size());
		addDisk(m, vm, "datastore2");
		// Reverts to the current snapshot and returns the disk URLs after the revert, so the disk
		// added just before is gone.
		ArrayList<String> urls = m.revertToCurSnapGetDiskUrls(vm, null);
		assertEquals(2, urls.size());
		assertEquals(m.getCurrentDiskUrls(vm, null), urls);

		// Removing the parent keeps its child, which becomes a root.
		assertTrue(m.removeSnapshot(vm, null, oneDisk));
		// A second removal of the same id returns false.
		assertFalse(m.removeSnapshot(vm, null, oneDisk));
		Map<String, String> left = new HashMap<String, String>();
		left.put(twoDisks, "two disks");
		assertEquals(left, m.listVMSnapShots(vm, null));
		// The remaining snapshot now has no parent.
		assertNull(m.getParentSnapshot(vm, null, twoDisks));

		m.createSnapshot(vm, null, "three", "g3");
		assertTrue(m.removeAllSnapshots(vm, null));
		// With no snapshots left the listing is null, not an empty map.
		assertNull(m.listVMSnapShots(vm, null));
		assertFalse(m.VMHasSnapshot(vm, null));
	}
}
