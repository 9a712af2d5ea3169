/*
 * Carries one datastore's name and four size figures as a plain mutable bean; each setter stores
 * its value as given, with no range check, and each getter returns it unchanged.
 */
package com.ca.arcflash.ha.vmwaremanager;

/**
 * Capacity figures of one datastore, in the units the server reports them.
 */
public class VMwareStorage
{
	private String name;
	/**
	 * The sizes start at 0 until set, so a figure that is never filled in reads as zero, not as
	 * missing.
	 */
	private long totalSize;
	private long freeSize;
	private long otherSize;
	private long coldStandySize;

	public String getName()
	{
		return name;
	}

	public void setName(String name)
	{
		this.name = name;
	}

	public long getTotalSize()
	{
		return totalSize;
	}

	public void setTotalSize(long totalSize)
	{
		this.totalSize = totalSize;
	}

	public long getFreeSize()
	{
		return freeSize;
	}

	public void setFreeSize(long freeSize)
	{
		this.freeSize = freeSize;
	}

	public long getOtherSize()
	{
		return otherSize;
	}

	public void setOtherSize(long otherSize)
	{
		this.otherSize = otherSize;
	}

	public long getColdStandySize()
	{
		return coldStandySize;
	}

	public void setColdStandySize(long coldStandySize)
	{
		this.coldStandySize = coldStandySize;
	}
}
