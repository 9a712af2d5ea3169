/*
 * Checks the events the manager logs on the server, the power-state monitor that fills the static
 * pOnqueue and pOffqueue, and the ESX licence checks. All tests share one server through a
 * @ClassRule, so the event log and VM power states carry over between tests. The event test
 * therefore reads only events recorded after its own start index. The monitor test clears the
 * static queues before it starts and expects them drained when it ends. The monitor runs on its
 * own thread while the test drives power changes on the main thread and polls the queues with
 * timeouts.
 */
package com.ca.arcflash.ha.vmwaremanager;

import static org.junit.Assert.*;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.ClassRule;
import org.junit.Test;

import com.ca.arcflash.ha.vmwaremanagerIntf.CAVirtualDisk;
import com.ca.arcflash.ha.vmwaremanagerIntf.CAVirtualNICCard;
import com.vmware.vim25.Event;
import com.vmware.vim25.ManagedObjectReference;

import standin.Inventory;
import standin.StandInVim;

public class EventsLicenseTest
{
	@ClassRule
	public static StandInServerRule standIn = new StandInServerRule();

	/**
	 * UUIDs of centos6-web and win2003-old as the server reports them; calls that pass null
	 * instead find the VM by name.
	 */
	private static final String CENTOS_UUID = "5021a1b2-c3d4-4e5f-8a9b-0c1d2e3f4a02";
	private static final String WIN2003_UUID = "5021a1b2-c3d4-4e5f-8a9b-0c1d2e3f4a03";

	/** The stand-in's recorded events from the given index on, each as "vm name|message". */
	private static List<String> eventsFrom(int from)
	{
		List<String> list = new ArrayList<String>();
		List<Event> events = standIn.server.getVim().events();
		// Starting at from skips events recorded earlier, and from must not exceed the list size
		// or subList throws. An event without a VM prints as "null|…", because string
		// concatenation renders the null.
		for (Event e : events.subList(from, events.size()))
			list.add((e.getVm() == null ? null : e.getVm().getName()) + "|" + e.getFullFormattedMessage());
		return list;
	}

	private static List<Inventory.Node> filters()
	{
		// A running monitor holds one PropertyFilter on the server, so counting them shows whether
		// monitoring has started or been torn down.
		return standIn.server.getVim().inv.all("PropertyFilter");
	}

	@Test
	public void logsUserAndLifecycleEventsWithTheProductName() throws Exception
	{
		CAVMwareVirtualInfrastructureManager manager = standIn.connect();
		// Events before this index come from other tests on the shared server and are left out.
		int start = standIn.server.getVim().events().size();
		manager.logUserEvent("win2008-app", null, "backup finished");
		// With no VM the event carries none, so it shows under "null" in the expected list.
		manager.logUserEvent(null, null, "job queued");
		manager.logVCMStarted("centos6-web", CENTOS_UUID);
		manager.logVCMFailed("centos6-web", null);
		manager.logVCMCancelled("win2003-old", null);
		manager.logVCMCompleted("win2003-old", WIN2003_UUID);
		try
		{
			// An unknown VM must throw and record no event: the expected list holds exactly the
			// six events above.
			manager.logVCMStarted("no-such-vm", null);
			fail("an unknown VM must throw");
		}
		catch (Exception expected)
		{
		}
		// Lifecycle events carry this prefix after the VM name, and each ends with the stage and
		// "for VM <name>".
		String agent = "|User logged event: Conversion Agent Operation ";
		List<String> expected = new ArrayList<String>();
		expected.add("win2008-app|User logged event: backup finished");
		expected.add("null|User logged event: job queued");
		expected.add("centos6-web" + agent + "Started for VM centos6-web");
		expected.add("centos6-web" + agent + "Failed for VM centos6-web");
		expected.add("win2003-old" + agent + "Cancelled for VM win2003-old");
		expected.add("win2003-old" + agent + "Completed for VM win2003-old");
		assertEquals(expected, eventsFrom(start));
	}

	@Test(timeout = 20000)
	public void monitorQueuesPowerEventsUntilStopped() throws Exception
	{
		final CAVMwareVirtualInfrastructureManager manager = standIn.connect();
		// Stops any monitor left running. The queues are static, so without clearing they could
		// still hold entries from other tests.
		manager.stopVMMonitorThread();
		CAVMwareVirtualInfrastructureManager.pOffqueue.clear();
		CAVMwareVirtualInfrastructureManager.pOnqueue.clear();
		// The anonymous thread cannot assign a local variable, so an array slot carries any
		// exception out for the check at the end.
		final Exception[] failure = new Exception[1];
		Thread monitor = new Thread()
		{
			public void run()
			{
				try
				{
					manager.monitorVMHealth();
				}
				catch (Exception e)
				{
					failure[0] = e;
				}
			}
		};
		// A daemon thread cannot keep the JVM alive if the monitor never returns.
		monitor.setDaemon(true);
		monitor.start();
		// Waits up to 100 × 50 ms = 5 s for the monitor to register its filter.
		for (int i = 0; i < 100 && filters().isEmpty(); i++)
			Thread.sleep(50);
		assertEquals(1, filters().size());
		// the monitor's first wait only takes the current version; events before it are not reported
		Thread.sleep(300);

		// Two power-offs queue the UUID only once: the next pOffqueue entry after centos6-web is
		// win2003-old.
		manager.powerOffVM("centos6-web", null);
		manager.powerOffVM("centos6-web", null);
		assertTrue(manager.powerOnVM("win2003-old", null));
		// A suspend issued straight on the server, not through the manager, must also come through
		// pOffqueue, as the third poll shows.
		standIn.server.getVim().suspendVM_Task(Inventory.mor("VirtualMachine", "vm-23"));
		// poll gives null after 5 s, so a missing event fails the assertion instead of blocking.
		assertEquals(CENTOS_UUID, CAVMwareVirtualInfrastructureManager.pOffqueue.poll(5, TimeUnit.SECONDS));
		assertEquals(WIN2003_UUID, CAVMwareVirtualInfrastructureManager.pOnqueue.poll(5, TimeUnit.SECONDS));
		assertEquals(WIN2003_UUID, CAVMwareVirtualInfrastructureManager.pOffqueue.poll(5, TimeUnit.SECONDS));
		// a VM deleted before the monitor reads its power-off event: that update fails, and later events still come
		String gone = manager.createVMwareVM("gone-app", 512, 1, "otherGuest", "vmx-08", "datastore1", "esx41.lab.test", StandInServerRule.DATACENTER,
				new ArrayList<CAVirtualDisk>(), new ArrayList<CAVirtualNICCard>(), null, false).getUuid();
		assertTrue(manager.powerOnVM("gone-app", gone));
		assertEquals(gone, CAVMwareVirtualInfrastructureManager.pOnqueue.poll(5, TimeUnit.SECONDS));
		StandInVim vim = standIn.server.getVim();
		ManagedObjectReference ref = Inventory.mor("VirtualMachine", manager.getVMMorefID("gone-app", gone));
		// Holding the inventory's lock across both calls keeps any code that synchronizes on the
		// same object from running between the power-off and the destroy.
		synchronized (vim.inv)
		{
			vim.powerOffVM_Task(ref);
			vim.destroy_Task(ref);
		}
		manager.powerOffVM("win2003-old", null);
		// The deleted VM's power-off is not queued: the next entry is win2003-old.
		assertEquals(WIN2003_UUID, CAVMwareVirtualInfrastructureManager.pOffqueue.poll(5, TimeUnit.SECONDS));

		// errorsOf collects what is logged while the block runs; the cancellation message must be
		// among it.
		List<String> logged = StandInServerRule.errorsOf(() ->
		{
			// stop while the monitor waits, so that the wait ends in RequestCanceled
			Thread.sleep(300);
			manager.stopVMMonitorThread();
			monitor.join(5000);
		});
		assertTrue(logged.toString(), logged.contains("Monitoring cancelled by user"));
		assertFalse(monitor.isAlive());
		assertNull(failure[0]);
		// Stopping removes the monitor's filter from the server, and no stray UUIDs are left in
		// either queue.
		assertTrue(filters().isEmpty());
		assertTrue(CAVMwareVirtualInfrastructureManager.pOffqueue.isEmpty());
		assertTrue(CAVMwareVirtualInfrastructureManager.pOnqueue.isEmpty());
	}

	@Test
	public void neverFindsTheVStorageLicence() throws Exception
	{
		CAVMwareVirtualInfrastructureManager manager = standIn.connect();
		// Both hosts, and the ESX-wide variant, give 0.
		assertEquals(0, manager.CheckESXLicense(standIn.host("esx41.lab.test")));
		assertEquals(0, manager.CheckESXLicense(standIn.host("esx55.lab.test")));
		assertEquals(0, manager.CheckESXLicenseforESX());
		// A host looked up with null gives -1, while an unknown datacenter makes the check throw.
		assertEquals(-1, manager.CheckESXLicense(standIn.host(null)));
		ESXNode unknownDc = standIn.host("esx41.lab.test");
		unknownDc.setDataCenter("datacenter-99");
		try
		{
			manager.CheckESXLicense(unknownDc);
			fail("an unknown datacenter must throw");
		}
		catch (Exception expected)
		{
		}
		// A manager that never connected returns -1 from both checks rather than throwing.
		CAVMwareVirtualInfrastructureManager unconnected = new CAVMwareVirtualInfrastructureManager();
		assertEquals(-1, unconnected.CheckESXLicense(standIn.host("esx41.lab.test")));
		assertEquals(-1, unconnected.CheckESXLicenseforESX());
	}
}
