package com.ca.arcflash.ha.vmwaremanager;

/**
 * Result of a snapshot: error code, error text and the snapshot's managed object id.
 */
public class snaperrorInfo
{
	private int errorCode;
	private String errorString;
	private String snapURL;

	public int getErrorCode()
	{
		return errorCode;
	}

	public void setErrorCode(int errorCode)
	{
		this.errorCode = errorCode;
	}

	public String getErrorString()
	{
		return errorString;
	}

	public void setErrorString(String errorString)
	{
		this.errorString = errorString;
	}

	public String getSnapURL()
	{
		return snapURL;
	}

	public void setSnapURL(String snapURL)
	{
		this.snapURL = snapURL;
	}
}
