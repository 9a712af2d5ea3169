package com.ca.arcflash.ha.vmwaremanager;

/**
 * CPU thread count and total memory of a host's compute resource.
 */
public class Host_Info
{
	private short cpuCount;
	private long memorySize;

	public short getCpuCount()
	{
		return cpuCount;
	}

	public void setCpuCount(short cpuCount)
	{
		this.cpuCount = cpuCount;
	}

	public long getMemorySize()
	{
		return memorySize;
	}

	public void setMemorySize(long memorySize)
	{
		this.memorySize = memorySize;
	}
}
