/*
 * Checks the manager's file transfers for one inventory VM against the server that
 * StandInServerRule starts. Each upload, download, delete, NVRAM and manifest call is verified by
 * reading or checking the same file in the rule's data directory. The first test chains its steps
 * on files it has just written. The second only asks for file names and a snapshot id that no test
 * creates.
 */
package com.ca.arcflash.ha.vmwaremanager;

import static org.junit.Assert.*;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.Arrays;

import org.junit.ClassRule;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class VMFilesTest
{
	/**
	 * Name of a VM in the server's inventory; its files live in datastore1/win2008-app, and every
	 * call passes this name with the UUID below.
	 */
	private static final String VM = "win2008-app";
	private static final String UUID = "5021a1b2-c3d4-4e5f-8a9b-0c1d2e3f4a01";

	/**
	 * One server for the whole class, started before the first test and stopped after the last, so
	 * files written by one test stay on its datastore for the other.
	 */
	@ClassRule
	public static StandInServerRule standIn = new StandInServerRule();

	@Rule
	public TemporaryFolder local = new TemporaryFolder();

	/**
	 * Where the server keeps a file of the VM: <data dir>/datastore1/win2008-app/<name>. The
	 * assertions read this path to see what actually landed.
	 */
	private File onDatastore(String name)
	{
		return new File(standIn.dataDir, "datastore1/" + VM + "/" + name);
	}

	/**
	 * Repeatable contents: the same size and seed always give the same bytes. The cast keeps the
	 * low 8 bits, e.g. i = 300 with seed 7 gives 2100 + 1 = 2101, stored as 53.
	 */
	private static byte[] bytes(int size, int seed)
	{
		byte[] b = new byte[size];
		for (int i = 0; i < size; i++)
			b[i] = (byte) (i * seed + i / 251);
		return b;
	}

	@Test
	public void putsGetsAndDeletesFilesNextToTheVmAndItsNvramAndManifest() throws Exception
	{
		CAVMwareVirtualInfrastructureManager manager = standIn.connect();
		byte[] config = bytes(100000, 7), state = bytes(70001, 13);
		// The name contains a space, and both the upload and the datastore check use it unchanged.
		File configFile = local.newFile("backup config.xml");
		Files.write(configFile.toPath(), config);

		assertTrue(manager.putVMConfig(VM, UUID, "backup config.xml", configFile.getPath()));
		assertTrue(manager.putVMConfig(VM, UUID, "state.bin", new ByteArrayInputStream(state)));
		assertArrayEquals(config, Files.readAllBytes(onDatastore("backup config.xml").toPath()));
		assertArrayEquals(state, Files.readAllBytes(onDatastore("state.bin").toPath()));
		char[] longName = new char[128];
		Arrays.fill(longName, 'x');
		// A 128-character name is refused with false, and nothing is written under it.
		assertFalse(manager.putVMConfig(VM, UUID, new String(longName), configFile.getPath()));
		assertFalse(onDatastore(new String(longName)).exists());

		File back = new File(local.getRoot(), "back.xml");
		assertTrue(manager.getVMConfig(VM, UUID, "backup config.xml", back.getPath()));
		assertArrayEquals(config, Files.readAllBytes(back.toPath()));
		// The stream form of getVMConfig returns an open stream, closed here by
		// try-with-resources.
		try (InputStream in = manager.getVMConfig(VM, UUID, "state.bin"))
		{
			assertArrayEquals(state, in.readAllBytes());
		}
		assertTrue(manager.deleteVMConfig(VM, UUID, "state.bin"));
		assertFalse(onDatastore("state.bin").exists());

		File dir = local.newFolder();
		// The NVRAM file is downloaded into the given directory as <VM>.nvram, and its local path
		// is returned.
		String nvram = manager.getVMNVRAMFile(VM, UUID, dir.getPath());
		assertEquals(new File(dir, VM + ".nvram").getPath(), nvram);
		assertArrayEquals(Files.readAllBytes(onDatastore(VM + ".nvram").toPath()), Files.readAllBytes(new File(nvram).toPath()));
		// The upload overwrites the VM's NVRAM on the datastore, so it must afterwards equal the
		// config bytes.
		assertTrue(manager.setVMNVRAMFile(VM, UUID, configFile.getPath()));
		assertArrayEquals(config, Files.readAllBytes(onDatastore(VM + ".nvram").toPath()));

		// The id returned by createSnapshot selects the manifest, which names that snapshot in a
		// snapshot attribute.
		String snapshot = manager.createSnapshot(VM, UUID, "files", "manifest");
		File manifest = new File(local.getRoot(), "manifest.xml");
		assertTrue(manager.getVMManifestFile(VM, UUID, snapshot, manifest.getPath()));
		assertTrue(new String(Files.readAllBytes(manifest.toPath()), "UTF-8").contains("snapshot=\"" + snapshot + "\""));
	}

	@Test
	public void aFileThatIsNotThereGivesFalseOrNull() throws Exception
	{
		CAVMwareVirtualInfrastructureManager manager = standIn.connect();
		assertFalse(manager.getVMConfig(VM, UUID, "missing.xml", new File(local.getRoot(), "m").getPath()));
		assertNull(manager.getVMConfig(VM, UUID, "missing.xml"));
		assertFalse(manager.deleteVMConfig(VM, UUID, "missing.xml"));
		assertFalse(manager.getVMManifestFile(VM, UUID, "snapshot-999", local.getRoot().getPath()));
	}
}
