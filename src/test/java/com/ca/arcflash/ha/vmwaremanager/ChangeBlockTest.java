package com.ca.arcflash.ha.vmwaremanager;

import static org.junit.Assert.*;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.file.Files;

import com.vmware.vim25.VimFault;

import org.junit.ClassRule;
import org.junit.Test;

/** Change block tracking, and the used-sector bitmaps of snapshot disks. */
public class ChangeBlockTest
{
	@ClassRule
	public static StandInServerRule standIn = new StandInServerRule();

	private static int ctkFiles(File dir)
	{
		return dir.list((d, name) -> name.endsWith("-ctk.vmdk")).length;
	}

	/** Writes non-zero bytes into the sectors from first up to (not including) end. */
	private static void fill(File disk, int first, int end) throws Exception
	{
		try (RandomAccessFile raf = new RandomAccessFile(disk, "rw"))
		{
			raf.seek(first * 512L);
			byte[] data = new byte[(end - first) * 512];
			java.util.Arrays.fill(data, (byte) 0x5A);
			raf.write(data);
		}
	}

	@Test
	public void changeTrackingFollowsSnapshotsAndTheFullDiskKey() throws Exception
	{
		CAVMwareVirtualInfrastructureManager m = standIn.connect();
		String vm = "centos6-web", uuid = "5021a1b2-c3d4-4e5f-8a9b-0c1d2e3f4a02";
		File dir = new File(standIn.dataDir, "datastore2/centos6-web");
		m.DeleteFullDiskKey(vm, uuid);
		// No snapshot and no key: a used-block backup, and tracking is switched on.
		assertEquals(1, m.CheckAndEnableCBT(vm, uuid));
		assertEquals(1, ctkFiles(dir));
		assertTrue(m.disableChangeTracking(vm, uuid));
		assertEquals(0, ctkFiles(dir));
		// With a snapshot the key is set and a full disk backup is due.
		assertNotNull(m.createSnapshot(vm, uuid, "before", ""));
		assertEquals(2, m.CheckAndEnableCBT(vm, uuid));
		assertEquals(3, m.CheckForFullDiskKey(vm, uuid, false));
		assertEquals(2, m.CheckAndEnableCBT(vm, uuid));
		// Tracking is on, so the key is only read: removed, it gives a used-block backup.
		m.DeleteFullDiskKey(vm, uuid);
		assertEquals(1, m.CheckAndEnableCBT(vm, uuid));
		assertEquals(1, ctkFiles(dir));
		m.delCTKFileForVM(standIn.host("esx41.lab.test"), uuid, vm);
		assertEquals(0, ctkFiles(dir));
		try
		{
			m.delCTKFileForVM(standIn.host("esx41.lab.test"), null, "no-such-vm");
			fail("a VM that does not exist");
		}
		catch (Exception expected)
		{
		}
		// An empty disk: the server's one answer holds no area list, and the bitmap is 1024 zero bytes.
		assertEquals(2, m.enableChangeTracking(vm, uuid));
		String empty = m.createSnapshot(vm, uuid, "empty", "");
		Disk_Info disk = m.getsnapDiskInfo(vm, uuid, empty).get(0);
		String url = disk.getdiskURL();
		assertEquals(8192, m.getUsedBlocksForDiskL(vm, uuid, empty, url, disk.getDiskDeviceKey(), 256, 512));
		File bitmap = new File(dir, url.substring(url.indexOf('/') + 1) + "_" + disk.getDiskDeviceKey() + ".bin");
		assertArrayEquals(new byte[1024], Files.readAllBytes(bitmap.toPath()));
		// Hardware version 4 is below 7: refused.
		String old = "win2003-old", oldUuid = "5021a1b2-c3d4-4e5f-8a9b-0c1d2e3f4a03";
		assertEquals(0, m.enableChangeTracking(old, oldUuid));
		assertEquals(0, m.CheckAndEnableCBT(old, oldUuid));
		assertEquals(0, ctkFiles(new File(standIn.dataDir, "datastore2/win2003-old")));
	}

	@Test
	public void usedAndChangedSectorBitmapsOfSnapshotDisks() throws Exception
	{
		CAVMwareVirtualInfrastructureManager m = standIn.connect();
		String vm = "win2008-app", uuid = "5021a1b2-c3d4-4e5f-8a9b-0c1d2e3f4a01";
		File dir = new File(standIn.dataDir, "datastore1/win2008-app");
		assertEquals(1, m.enableChangeTracking(vm, uuid));
		// 8 MB: 16384 sectors, 2048 bitmap bytes; chunks of 256 bytes; the server answers 4 MB a time.
		File base = new File(dir, "win2008-app.vmdk"), delta = new File(dir, "win2008-app-000001.vmdk");
		fill(base, 3, 13);         // starts inside byte 0, ends inside byte 1
		fill(base, 2045, 2053);    // crosses from chunk 0 (byte 255) into chunk 1 (byte 256)
		fill(base, 8194, 8197);    // inside byte 1024, in the second answer
		String first = m.createSnapshot(vm, uuid, "first", "");
		// Written after the first snapshot, into the delta disk: two areas that share byte 5.
		fill(delta, 43, 46);
		fill(delta, 47, 48);
		String second = m.createSnapshot(vm, uuid, "second", "");
		Disk_Info snapDisk = m.getsnapDiskInfo(vm, uuid, second).get(0);
		int key = snapDisk.getDiskDeviceKey();
		byte[] changed = new byte[2048];
		changed[5] = (byte) 0xB8;
		byte[] all = changed.clone();
		all[0] = (byte) 0xF8;
		all[1] = 0x1F;
		all[255] = (byte) 0xE0;
		all[256] = 0x1F;
		all[1024] = 0x1C;

		// "*": everything the disk holds at the second snapshot, the first snapshot's areas too.
		File local = new File(standIn.dataDir, "bitmap.map");
		Disk_Sector_Info info = m.getUsedDiskBlocks(vm, uuid, second, "*", key, local.getPath(), 256, 512);
		assertEquals(16384, info.getDiskTotalNumSectors());
		assertEquals(10 + 8 + 3 + 4, info.getDiskUsedNumSectors());
		assertArrayEquals(all, Files.readAllBytes(local.toPath()));
		assertEquals(16384, m.getUsedBlocksForDiskL(vm, uuid, second, snapDisk.getdiskURL(), key, 256, 512));
		assertArrayEquals(all, Files.readAllBytes(new File(dir, "win2008-app-000001.vmdk_" + key + ".bin").toPath()));
		// A local file that cannot be opened: the bitmap goes to the VM's folder over HTTP.
		String unopened = new File(standIn.dataDir, "no-such-dir/bitmap.map").getPath();
		assertEquals(25, m.getUsedDiskBlocks(vm, uuid, second, "*", key, unopened, 256, 512).getDiskUsedNumSectors());
		assertArrayEquals(all, Files.readAllBytes(new File(dir, key + "_bitMap.map").toPath()));
		// A local disk that is full: the call fails rather than leave a short bitmap.
		try
		{
			m.getUsedDiskBlocks(vm, uuid, second, "*", key, "/dev/full", 256, 512);
			fail("a local disk that is full");
		}
		catch (IOException expected)
		{
		}

		// The first snapshot's change ID: only what was written between the two snapshots.
		String changeId = m.getsnapDiskInfo(vm, uuid, first).get(0).getchangeID();
		info = m.getUsedDiskBlocks(vm, uuid, second, changeId, key, local.getPath(), 256, 512);
		assertEquals(4, info.getDiskUsedNumSectors());
		assertArrayEquals(changed, Files.readAllBytes(local.toPath()));
		try
		{
			m.getUsedDiskBlocks(vm, uuid, second, "52 unknown/1", key, local.getPath(), 256, 512);
			fail("a change ID that the disk never carried");
		}
		catch (VimFault expectedFault)
		{
		}

		// A snapshot id that does not exist.
		assertEquals(0, m.getUsedBlocksForDiskL(vm, uuid, "snapshot-999", snapDisk.getdiskURL(), key, 256, 512));
		for (String path : new String[] {local.getPath(), unopened})
		{
			try
			{
				m.getUsedDiskBlocks(vm, uuid, "snapshot-999", "*", key, path, 256, 512);
				fail("a snapshot that does not exist");
			}
			catch (Exception expectedFault)
			{
				assertTrue(expectedFault.getMessage().contains("Snapshot"));
			}
		}
	}
}
