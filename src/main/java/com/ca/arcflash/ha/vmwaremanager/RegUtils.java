/*
 * Reads and writes the Windows registry under HKEY_LOCAL_MACHINE by calling private methods of the
 * system-root Preferences class through reflection. It also offers static JAXB helpers that turn
 * XML strings, streams or files into objects and objects into XML, plus a stack-trace formatter.
 * The static block looks up the Method handles once. openKey or createKey then yields an integer
 * handle that getValue, setValue, deleteValue and deleteKey take, and closeKey releases it. Names
 * and data are passed to the registry calls as NUL-terminated byte arrays built by
 * stringToByteArray.
 */
package com.ca.arcflash.ha.vmwaremanager;

import java.io.File;
import java.io.InputStream;
import java.io.StringReader;
import java.io.StringWriter;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.prefs.Preferences;

import javax.xml.bind.JAXB;
import javax.xml.bind.JAXBException;

import org.apache.log4j.Logger;

public class RegUtils {
	/**
	 * The system-root node supplies both the class whose private registry methods are looked up
	 * and the receiver of each reflective call.
	 */
	private final static Preferences systemRoot = Preferences.systemRoot();
	public static final int HKEY_LOCAL_MACHINE = 0x80000002;
	public static final int KEY_ALL_ACCESS = 0xf003f;

	private static Method windowsRegOpenKey = null;
	private static Method windowsRegCloseKey = null;
	private static Method windowsRegQueryValueEx = null;

	private static Method windowsRegCreateKeyEx = null;
	private static Method windowsRegSetValueEx = null;
	private static Method windowsRegDeleteKey = null;
	private static Method windowsRegDeleteValue = null;
	public static final String SNAPSHOT_XML_FILE = "VMSnapshotsModel.xml";
	public static final int MAX_VMWARE_SNAPSHOT = 30;
	private static Logger log = Logger.getLogger(RegUtils.class);

	static {
		// use reflection to access private methods
		try {
			// Lookups run in a fixed order. If one throws, the error is logged, the later lookups
			// never run and their Method fields stay null, so any method that uses a null field
			// throws NullPointerException.
			Class<?> cls = systemRoot.getClass();

			windowsRegOpenKey = cls.getDeclaredMethod("WindowsRegOpenKey",
					new Class[] { int.class, byte[].class, int.class });
			windowsRegOpenKey.setAccessible(true);
			windowsRegCloseKey = cls.getDeclaredMethod("WindowsRegCloseKey",
					new Class[] { int.class });
			windowsRegCloseKey.setAccessible(true);
			windowsRegQueryValueEx = cls.getDeclaredMethod(
					"WindowsRegQueryValueEx", new Class[] { int.class,
							byte[].class });
			windowsRegQueryValueEx.setAccessible(true);

			windowsRegCreateKeyEx = cls.getDeclaredMethod(
					"WindowsRegCreateKeyEx", new Class[] { int.class,
							byte[].class });
			windowsRegCreateKeyEx.setAccessible(true);
			windowsRegSetValueEx = cls.getDeclaredMethod("WindowsRegSetValueEx",
					new Class[] { int.class, byte[].class, byte[].class });
			windowsRegSetValueEx.setAccessible(true);
			windowsRegDeleteKey = cls.getDeclaredMethod("WindowsRegDeleteKey",
					new Class[] { int.class, byte[].class });
			windowsRegDeleteKey.setAccessible(true);
			windowsRegDeleteValue = cls.getDeclaredMethod(
					"WindowsRegDeleteValue", new Class[] { int.class,
							byte[].class });
			windowsRegDeleteValue.setAccessible(true);
		} catch (SecurityException e) {
			log.error((e.getMessage() == null) ? e : e.getMessage());
		} catch (NoSuchMethodException e) {
			log.error((e.getMessage() == null) ? e : e.getMessage());
		}
	}

	public int openKey(String key) throws Exception {
		// The key path is relative to HKEY_LOCAL_MACHINE and is opened with KEY_ALL_ACCESS.
		int ret[] = (int[]) windowsRegOpenKey.invoke(systemRoot, new Integer(
				HKEY_LOCAL_MACHINE), stringToByteArray(key), new Integer(
				KEY_ALL_ACCESS));
		// ret[0] is the key handle and ret[1] the error code; on an error the caller gets 0, the
		// handle its checks treat as a key that could not be opened.
		return ret[1] == 0 ? ret[0] : 0;
	}

	public int createKey(String key) throws Exception {
		int ret[] = (int[]) windowsRegCreateKeyEx.invoke(null, new Integer(
				HKEY_LOCAL_MACHINE), stringToByteArray(key));

		// Index 0 of the result holds the handle and index 1 an error code. A non-zero error or a
		// zero handle raises an exception, so a returned handle is never 0.
		if (ret[1] != 0 || ret[0] == 0) {
			throw new Exception("Find create specified Key");
		}

		return ret[0];
	}

	public String getValue(int hkey, String value) throws Exception {
		byte[] ret = (byte[]) windowsRegQueryValueEx.invoke(systemRoot,
				new Integer(hkey), stringToByteArray(value));

		// The bytes are decoded with the platform charset, and trim drops the trailing NUL along
		// with surrounding whitespace, so bytes {'o','n',0} give "on".
		if (ret == null)
			return null;
		else
			return new String(ret).trim();
	}

	public void deleteKey(int handler, String key)
			throws IllegalArgumentException, IllegalAccessException,
			InvocationTargetException {
		// The invoke result is discarded, so only reflection and argument errors reach the caller.
		// handler is the parent key's handle and key is the subkey name.
		windowsRegDeleteKey.invoke(systemRoot, new Integer(handler),
				stringToByteArray(key));
	}

	public void setValue(int hkey, String value, String data)
			throws IllegalArgumentException, IllegalAccessException,
			InvocationTargetException {
		windowsRegSetValueEx.invoke(systemRoot, new Integer(hkey),
				stringToByteArray(value), stringToByteArray(data));
	}

	public void deleteValue(int hkey, String valueName)
			throws IllegalArgumentException, IllegalAccessException,
			InvocationTargetException {
		windowsRegDeleteValue
				.invoke(systemRoot, new Integer(hkey), stringToByteArray(valueName));
	}

	public void closeKey(int hkey) throws Exception {
		windowsRegCloseKey.invoke(systemRoot, new Integer(hkey));
	}

	private byte[] stringToByteArray(String str) {
		// Each char is narrowed to its low eight bits, and one extra zero byte ends the array. For
		// example, "ab" becomes {97, 98, 0}, an empty string becomes {0}, and a null string throws
		// at str.length().
		byte[] b = new byte[str.length() + 1];

		for (int i = 0; i < str.length(); i++)
			b[i] = (byte) str.charAt(i);
		b[str.length()] = 0;

		return b;
	}

	/*
	 * Use JAXB to load data in XML format to a Java Object
	 * 
	 * @param : script xml format string
	 * 
	 * @param : elementClass the return obj type.
	 */
	public static <T> T unmarshal(String script, Class<T> elementClass)
			throws JAXBException {
		// Null, empty and whitespace-only input all return null before reaching JAXB, so callers
		// must accept a null result.
		if (script == null || script.equals("") || script.trim().equals(""))
			return null;
		else
			return JAXB.unmarshal(new StringReader(script), elementClass);
	}

	public static <T> T unmarshal(InputStream is, Class<T> clazz)
			throws JAXBException {
		// A null stream gives null instead of an exception.
		if (is == null)
			return null;
		else
			return JAXB.unmarshal(is, clazz);
	}

	/*
	 * Use JAXB to load data from an XML file to a Java Object
	 * 
	 * @param : f xml file
	 * 
	 * @param : clazz the return obj type.
	 */
	public static <T> T unmarshal(File f, Class<T> clazz) throws JAXBException {
		return JAXB.unmarshal(f, clazz);
	}

	/*
	 * Use JAXB to convert an Object to an XML format string
	 * 
	 * @param : script the input object.
	 */

	public static String marshal(Object script) throws JAXBException {
		// A null object gives null; otherwise JAXB writes the whole XML document into the
		// StringWriter.
		if (script == null)
			return null;
		StringWriter sw = new StringWriter();
		JAXB.marshal(script, sw);
		return sw.toString();
	}

	public static String getExceptionStackMessage(
			StackTraceElement[] stackTraceElem) {
		if (stackTraceElem != null && stackTraceElem.length != 0) {
			String strStackMsg = "";
			String strMsg = "";
			// Each frame's text is followed by the platform line separator, so two frames on Linux
			// give "f1\nf2\n" with a trailing separator. A null or empty array gives "".
			for (StackTraceElement ste : stackTraceElem) {
				strMsg = ste.toString();
				strStackMsg += strMsg
						+ System.getProperty("line.separator");
			}

			return strStackMsg;
		}
		return "";
	}

}
