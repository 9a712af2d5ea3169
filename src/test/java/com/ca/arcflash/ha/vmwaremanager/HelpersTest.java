/*
 * Checks each helper through direct calls against exact expected values, with no server and no
 * setup shared between tests. Only the log test touches shared state, the LogSingleton instance,
 * and it removes its writer before it ends.
 */
package com.ca.arcflash.ha.vmwaremanager;

import static org.junit.Assert.*;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;

import com.ca.arcflash.ha.vmwaremanagerIntf.CAVirtualNICCard;

/**
 * What needs no server: the log writer, the XML and text helpers, the NIC adapter names.
 */
public class HelpersTest
{
	@Test
	public void logWriterReceivesMessagesUntilRemoved()
	{
		final List<String> lines = new ArrayList<String>();
		// The writer is set on one shared instance, so the test clears it again below to keep
		// later output out of this list.
		LogSingleton.getInstance().setLogWriter(new WriteLogInterface()
		{
			public void printLog(String msg)
			{
				lines.add(msg);
			}
		});
		LogSingleton.getInstance().printLog("first");
		LogSingleton.getInstance().printLog("second");
		// Setting null removes the writer; printLog then drops the message without throwing.
		LogSingleton.getInstance().setLogWriter(null);
		LogSingleton.getInstance().printLog("dropped");
		assertEquals(Arrays.asList("first", "second"), lines);
	}

	@Test
	public void snapshotInfoSurvivesXmlFromStringStreamAndFile() throws Exception
	{
		VMSnapshotsInfo info = new VMSnapshotsInfo("session-7", "{session-guid}", "{snap-guid}", 1234567L);
		// Set after construction, so the check of 3 shows that setter values also survive
		// marshalling.
		info.setSnapNo(3);
		String xml = RegUtils.marshal(info);
		// The same XML goes to a temporary file so that the string, stream and file overloads of
		// unmarshal all read identical input.
		File file = File.createTempFile("snapshots", ".xml");
		file.deleteOnExit();
		Files.write(file.toPath(), xml.getBytes(StandardCharsets.UTF_8));

		for (VMSnapshotsInfo back : new VMSnapshotsInfo[] {RegUtils.unmarshal(xml, VMSnapshotsInfo.class),
				RegUtils.unmarshal(new ByteArrayInputStream(xml.getBytes(StandardCharsets.UTF_8)), VMSnapshotsInfo.class),
				RegUtils.unmarshal(file, VMSnapshotsInfo.class)})
		{
			assertEquals("{snap-guid}", back.getSnapGuid());
			assertEquals("session-7", back.getSessionName());
			assertEquals(3, back.getSnapNo());
		}
		// A blank string unmarshals to null, and marshalling null gives null, rather than either
		// throwing.
		assertNull(RegUtils.unmarshal("  ", VMSnapshotsInfo.class));
		assertNull(RegUtils.marshal(null));
	}

	@Test
	public void stackMessageHasOneLinePerFrame()
	{
		StackTraceElement[] frames = {new StackTraceElement("a.B", "run", "B.java", 10),
				new StackTraceElement("c.D", "call", "D.java", 20)};
		String nl = System.getProperty("line.separator");
		// Each frame prints as class.method(file:line) followed by the platform line separator,
		// the last frame included.
		assertEquals("a.B.run(B.java:10)" + nl + "c.D.call(D.java:20)" + nl, RegUtils.getExceptionStackMessage(frames));
		// A null array gives the empty string.
		assertEquals("", RegUtils.getExceptionStackMessage(null));
	}

	@Test
	public void adapterTypeNamesIgnoreCaseAndUnknownKeepsTheOld()
	{
		CAVirtualNICCard nic = new CAVirtualNICCard();
		assertNull(nic.getadapterType());
		nic.setadapterType("vmxnet3");
		// Names match regardless of case and are stored in upper case.
		assertEquals("VMXNET3", nic.getadapterType());
		nic.setadapterType("e1000");
		assertEquals("E1000", nic.getadapterType());
		// An unrecognised name leaves the earlier value, E1000, in place.
		nic.setadapterType("rtl8139");
		assertEquals("E1000", nic.getadapterType());
	}
}
