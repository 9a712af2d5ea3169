package com.ca.arcflash.ha.vmwaremanager;

import static org.junit.Assert.*;

import java.util.ArrayList;
import java.util.List;

import org.apache.log4j.AppenderSkeleton;
import org.apache.log4j.Level;
import org.apache.log4j.Logger;
import org.apache.log4j.spi.LoggingEvent;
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
		final List<String> errors = new ArrayList<String>();
		AppenderSkeleton appender = new AppenderSkeleton()
		{
			protected void append(LoggingEvent event)
			{
				if (event.getLevel().isGreaterOrEqual(Level.ERROR))
					errors.add(event.getRenderedMessage());
			}
			public void close() {}
			public boolean requiresLayout() { return false; }
		};
		Logger.getRootLogger().addAppender(appender);
		try
		{
			CAVMwareVirtualInfrastructureManager.main(new String[] {"127.0.0.1", StandInServerRule.USER, StandInServerRule.PASSWORD, "http", String.valueOf(standIn.port())});
			assertEquals(new ArrayList<String>(), errors);
			CAVMwareVirtualInfrastructureManager.main(new String[] {"127.0.0.1", StandInServerRule.USER, "wrong", "http", String.valueOf(standIn.port())});
		}
		finally
		{
			Logger.getRootLogger().removeAppender(appender);
		}
		assertFalse(errors.isEmpty());
	}
}
