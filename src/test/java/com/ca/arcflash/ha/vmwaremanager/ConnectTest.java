package com.ca.arcflash.ha.vmwaremanager;

import static org.junit.Assert.*;

import java.util.ArrayList;

import org.junit.Rule;
import org.junit.Test;

public class ConnectTest
{
	@Rule
	public StandInServerRule standIn = new StandInServerRule();

	@Test
	public void connectsAndCloses() throws Exception
	{
		CAVMwareVirtualInfrastructureManager manager = new CAVMwareVirtualInfrastructureManager();
		assertEquals(0, manager.init("127.0.0.1", StandInServerRule.USER, StandInServerRule.PASSWORD, "http", true, standIn.port()));
		assertEquals(VMwareServerType.virtualCenter, manager.getVMwareServerType());
		manager.close();
		assertEquals(VMwareServerType.errorFault, manager.getVMwareServerType());
	}

	@Test
	public void refusesMissingArgumentsWithoutConnecting() throws Exception
	{
		CAVMwareVirtualInfrastructureManager manager = new CAVMwareVirtualInfrastructureManager();
		assertEquals(1, manager.init(null, StandInServerRule.USER, StandInServerRule.PASSWORD, "http", true, standIn.port()));
		assertEquals(1, manager.init("127.0.0.1", StandInServerRule.USER, StandInServerRule.PASSWORD, "http", true, -1));
		assertEquals(VMwareServerType.errorFault, manager.getVMwareServerType());
	}

	@Test(expected = InvalidLoginException.class)
	public void wrongPasswordThrowsInvalidLogin() throws Exception
	{
		new CAVMwareVirtualInfrastructureManager().init("127.0.0.1", StandInServerRule.USER, "wrong", "http", true, standIn.port());
	}

	@Test
	public void mainConnectsToTheGivenServerAndReadsTheFirstHost() throws Exception
	{
		final String port = String.valueOf(standIn.port());
		assertEquals(new ArrayList<String>(), StandInServerRule.errorsOf(() -> CAVMwareVirtualInfrastructureManager.main(new String[] {"127.0.0.1", StandInServerRule.USER, StandInServerRule.PASSWORD, "http", port})));
		assertFalse(StandInServerRule.errorsOf(() -> CAVMwareVirtualInfrastructureManager.main(new String[] {"127.0.0.1", StandInServerRule.USER, "wrong", "http", port})).isEmpty());
	}
}
