package com.ca.arcflash.ha.vmwaremanager;

import com.vmware.vim25.ManagedObjectReference;

/**
 * Result of a VM creation: the new VM's managed object reference, or an error text.
 */
public class CreateVM_Details
{
	private ManagedObjectReference moref;
	private String errorString;

	public ManagedObjectReference getMoref()
	{
		return moref;
	}

	public void setMoref(ManagedObjectReference moref)
	{
		this.moref = moref;
	}

	public String getErrorString()
	{
		return errorString;
	}

	public void setErrorString(String errorString)
	{
		this.errorString = errorString;
	}
}
