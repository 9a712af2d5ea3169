package com.ca.arcflash.ha.vmwaremanager;

/**
 * One resource pool: its name, its managed object id and the id of its parent pool.
 */
public class ResPool_Info
{
	private String poolName;
	private String poolMoref;
	private String parentPoolMoref;

	public String getpoolName()
	{
		return poolName;
	}

	public void setpoolName(String poolName)
	{
		this.poolName = poolName;
	}

	public String getpoolMoref()
	{
		return poolMoref;
	}

	public void setpoolMoref(String poolMoref)
	{
		this.poolMoref = poolMoref;
	}

	public String getparentPoolMoref()
	{
		return parentPoolMoref;
	}

	public void setparentPoolMoref(String parentPoolMoref)
	{
		this.parentPoolMoref = parentPoolMoref;
	}
}
