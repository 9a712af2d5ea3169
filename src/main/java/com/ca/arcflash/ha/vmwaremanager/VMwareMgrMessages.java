package com.ca.arcflash.ha.vmwaremanager;

import java.util.MissingResourceException;
import java.util.ResourceBundle;

import org.apache.log4j.Logger;

/**
 * Texts read from VMwareMgrMessages.properties in this package.
 */
public class VMwareMgrMessages
{
	private static final String BUNDLE_NAME = "com.ca.arcflash.ha.vmwaremanager.VMwareMgrMessages";
	private static final ResourceBundle RESOURCE_BUNDLE = ResourceBundle.getBundle(BUNDLE_NAME);
	private static Logger log = Logger.getLogger(VMwareMgrMessages.class);

	private VMwareMgrMessages()
	{
	}

	/**
	 * Returns the text for the key, or the key itself when the bundle has no such key.
	 */
	public static String getResource(String key)
	{
		try
		{
			return RESOURCE_BUNDLE.getString(key);
		}
		catch (MissingResourceException e)
		{
			log.error("Missing resource " + key);
			return key;
		}
	}
}
