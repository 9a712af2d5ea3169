package com.ca.arcflash.ha.vmwaremanager;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.apache.log4j.AppenderSkeleton;
import org.apache.log4j.Level;
import org.apache.log4j.Logger;
import org.apache.log4j.spi.LoggingEvent;
import org.junit.rules.ExternalResource;

import standin.StandInServer;

/**
 * Starts the stand-in vSphere server of stubs/ on a free loopback port, with the inventory that the
 * README runs with and a data directory of its own, and connects the library to it.
 */
public class StandInServerRule extends ExternalResource
{
	public static final String USER = "administrator";
	public static final String PASSWORD = "standin-secret";
	public static final String DATACENTER = "datacenter-2";

	public StandInServer server;
	public File dataDir;

	@Override
	protected void before() throws Throwable
	{
		dataDir = Files.createTempDirectory("standin").toFile();
		server = new StandInServer("127.0.0.1", 0, dataDir, new File(StandInServer.DEFAULT_INVENTORY), false);
	}

	@Override
	protected void after()
	{
		server.stop();
	}

	public int port()
	{
		return server.getPort();
	}

	public CAVMwareVirtualInfrastructureManager connect() throws Exception
	{
		return CAVMwareInfrastructureManagerFactory.getCAVMwareVirtualInfrastructureManager("127.0.0.1", USER, PASSWORD, "http", true, port());
	}

	public ESXNode host(String name)
	{
		ESXNode node = new ESXNode();
		node.setEsxName(name);
		node.setDataCenter(DATACENTER);
		return node;
	}

	public interface Action
	{
		void run() throws Exception;
	}

	/** The error messages that the library logs while the action runs. */
	public static List<String> errorsOf(Action action) throws Exception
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
			action.run();
		}
		finally
		{
			Logger.getRootLogger().removeAppender(appender);
		}
		return errors;
	}
}
