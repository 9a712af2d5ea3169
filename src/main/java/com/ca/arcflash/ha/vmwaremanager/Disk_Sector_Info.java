/*
 * A plain holder of two long counters read and written through independent getters and setters.
 */
package com.ca.arcflash.ha.vmwaremanager;

/**
 * Total and used sector counts of a virtual disk.
 */
public class Disk_Sector_Info
{
	private long diskTotalNumSectors;
	/**
	 * Defaults to 0 until set; nothing here checks that it stays within the total.
	 */
	private long diskUsedNumSectors;

	public long getDiskTotalNumSectors()
	{
		return diskTotalNumSectors;
	}

	public void setDiskTotalNumSectors(long diskTotalNumSectors)
	{
		this.diskTotalNumSectors = diskTotalNumSectors;
	}

	public long getDiskUsedNumSectors()
	{
		return diskUsedNumSectors;
	}

	public void setDiskUsedNumSectors(long diskUsedNumSectors)
	{
		this.diskUsedNumSectors = diskUsedNumSectors;
	}
}
