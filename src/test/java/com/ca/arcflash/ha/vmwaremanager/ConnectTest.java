/*
 * Connects a CAVMwareVirtualInfrastructureManager and a VMwarePropertyManager to a StandInServer
 * on the loopback address. It checks what init, close, main and makeConnection report for good,
 * missing and wrong arguments, read as return codes, the server type, logged errors or thrown
 * exceptions. Every connection reads its port from the StandInServerRule. The HTTPS test starts a
 * second server of its own on a free port and stops it in a finally block.
 */
package com.ca.arcflash.ha.vmwaremanager;

import static org.junit.Assert.*;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.ArrayList;

import org.junit.Rule;
import org.junit.Test;

import standin.StandInServer;

public class ConnectTest
{
	@Rule
	public StandInServerRule standIn = new StandInServerRule();

	@Test
	public void connectsAndCloses() throws Exception
	{
		CAVMwareVirtualInfrastructureManager manager = new CAVMwareVirtualInfrastructureManager();
		// init returns 0 once it has connected; the last argument is the port the rule's server
		// listens on.
		assertEquals(0, manager.init("127.0.0.1", StandInServerRule.USER, StandInServerRule.PASSWORD, "http", true, standIn.port()));
		assertEquals(VMwareServerType.virtualCenter, manager.getVMwareServerType());
		manager.close();
		// After close the type reads errorFault, the same value an unconnected manager reports in
		// the next test.
		assertEquals(VMwareServerType.errorFault, manager.getVMwareServerType());
	}

	@Test
	public void refusesMissingArgumentsWithoutConnecting() throws Exception
	{
		CAVMwareVirtualInfrastructureManager manager = new CAVMwareVirtualInfrastructureManager();
		// A null host, and on the next line a port of -1, each make init return 1; the type
		// staying errorFault shows that neither attempt connected.
		assertEquals(1, manager.init(null, StandInServerRule.USER, StandInServerRule.PASSWORD, "http", true, standIn.port()));
		assertEquals(1, manager.init("127.0.0.1", StandInServerRule.USER, StandInServerRule.PASSWORD, "http", true, -1));
		assertEquals(VMwareServerType.errorFault, manager.getVMwareServerType());
	}

	@Test(expected = InvalidLoginException.class)
	public void wrongPasswordThrowsInvalidLogin() throws Exception
	{
		// A wrong password comes out of init as InvalidLoginException rather than as a return
		// code.
		new CAVMwareVirtualInfrastructureManager().init("127.0.0.1", StandInServerRule.USER, "wrong", "http", true, standIn.port());
	}

	@Test
	public void mainConnectsToTheGivenServerAndReadsTheFirstHost() throws Exception
	{
		final String port = String.valueOf(standIn.port());
		// errorsOf runs the block and returns the errors logged meanwhile: the good login must log
		// none, while the wrong password must log at least one.
		assertEquals(new ArrayList<String>(), StandInServerRule.errorsOf(() -> CAVMwareVirtualInfrastructureManager.main(new String[] {"127.0.0.1", StandInServerRule.USER, StandInServerRule.PASSWORD, "http", port})));
		assertFalse(StandInServerRule.errorsOf(() -> CAVMwareVirtualInfrastructureManager.main(new String[] {"127.0.0.1", StandInServerRule.USER, "wrong", "http", port})).isEmpty());
	}

	@Test
	public void retriesAConnectionThatFailedBeforeLogin() throws Exception
	{
		VMwarePropertyManager connection = new VMwarePropertyManager();
		try
		{
			// fail sits inside the try but throws AssertionError, an Error, so the catch of
			// Exception cannot hide a connection that wrongly succeeded.
			connection.makeConnection("http://127.0.0.1:" + standIn.port() + "/no-sdk", StandInServerRule.USER, StandInServerRule.PASSWORD, false);
			fail("connected to a path that serves no SDK");
		}
		catch(Exception expected)
		{
		}
		// The same object, reused after the failed attempt, connects with 0 to the URL that
		// generateUrl builds from scheme, host and port.
		assertEquals(0, connection.makeConnection(VMwarePropertyManager.generateUrl("http", "127.0.0.1", standIn.port()), StandInServerRule.USER, StandInServerRule.PASSWORD, false));
	}

	/* The stand-in's certificate is self-signed: refused once a connection checks certificates, accepted again when one ignores them. */
	@Test
	public void connectsOverHttpsIgnoringTheCertificateAndMovesAFile() throws Exception
	{
		// Port 0 lets the system pick a free port, read back with getPort; the last argument turns
		// on HTTPS, and files go to a new temporary directory.
		StandInServer https = new StandInServer("127.0.0.1", 0, Files.createTempDirectory("standin").toFile(), new File(StandInServer.DEFAULT_INVENTORY), true);
		try
		{
			CAVMwareVirtualInfrastructureManager manager = CAVMwareInfrastructureManagerFactory.getCAVMwareVirtualInfrastructureManager("127.0.0.1", StandInServerRule.USER, StandInServerRule.PASSWORD, "https", true, https.getPort());
			// The default inventory yields two ESX nodes.
			assertEquals(2, manager.getESXNodeList().size());
			String vm = "win2008-app", uuid = "5021a1b2-c3d4-4e5f-8a9b-0c1d2e3f4a01";
			byte[] content = "over https".getBytes("UTF-8");
			// putVMConfig writes the bytes beside the VM and getVMConfig reads them back, so the
			// round trip checks file transfer over HTTPS.
			assertTrue(manager.putVMConfig(vm, uuid, "https.txt", new ByteArrayInputStream(content)));
			try (InputStream in = manager.getVMConfig(vm, uuid, "https.txt"))
			{
				assertArrayEquals(content, in.readAllBytes());
			}
			try
			{
				// With the ignore-certificate flag false, the factory must throw on the
				// self-signed certificate.
				CAVMwareInfrastructureManagerFactory.getCAVMwareVirtualInfrastructureManager("127.0.0.1", StandInServerRule.USER, StandInServerRule.PASSWORD, "https", false, https.getPort());
				fail("the self-signed certificate was accepted");
			}
			catch(Exception expected)
			{
			}
			assertNotNull(CAVMwareInfrastructureManagerFactory.getCAVMwareVirtualInfrastructureManager("127.0.0.1", StandInServerRule.USER, StandInServerRule.PASSWORD, "https", true, https.getPort()));
		}
		finally
		{
			// Stopped in finally so that a failed assertion does not leave the second server
			// running.
			https.stop();
		}
	}
}
