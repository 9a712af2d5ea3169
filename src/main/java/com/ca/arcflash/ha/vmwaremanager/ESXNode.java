/*
 * A mutable record filled by setters: three texts, a skip flag and four integer counts, each with
 * its own getter and setter and no validation, copying or derived values.
 */
package com.ca.arcflash.ha.vmwaremanager;

/**
 * One ESX host as listed by the browse calls. The data center is the datacenter's managed object
 * id, not its display name.
 */
public class ESXNode
{
	private String esxName;
	private String dataCenter;
	private String clusterName;
	/**
	 * Defaults to false; it is only stored here and has no effect on the other fields.
	 */
	private boolean skipNode;
	/**
	 * The four counts default to 0 and are stored independently; nothing here keeps this total
	 * equal to iWindows plus iNonWindows or relates iNoncompatableHW to them.
	 */
	private int iTotalVMCount;
	private int iWindows;
	private int iNonWindows;
	private int iNoncompatableHW;

	public String getEsxName()
	{
		return esxName;
	}

	public void setEsxName(String esxName)
	{
		this.esxName = esxName;
	}

	public String getDataCenter()
	{
		return dataCenter;
	}

	public void setDataCenter(String dataCenter)
	{
		this.dataCenter = dataCenter;
	}

	public String getClusterName()
	{
		return clusterName;
	}

	public void setClusterName(String clusterName)
	{
		this.clusterName = clusterName;
	}

	public boolean isSkipNode()
	{
		return skipNode;
	}

	public void setSkipNode(boolean skipNode)
	{
		this.skipNode = skipNode;
	}

	public int getiTotalVMCount()
	{
		return iTotalVMCount;
	}

	public void setiTotalVMCount(int iTotalVMCount)
	{
		this.iTotalVMCount = iTotalVMCount;
	}

	public int getiWindows()
	{
		return iWindows;
	}

	public void setiWindows(int iWindows)
	{
		this.iWindows = iWindows;
	}

	public int getiNonWindows()
	{
		return iNonWindows;
	}

	public void setiNonWindows(int iNonWindows)
	{
		this.iNonWindows = iNonWindows;
	}

	public int getiNoncompatableHW()
	{
		return iNoncompatableHW;
	}

	public void setiNoncompatableHW(int iNoncompatableHW)
	{
		this.iNoncompatableHW = iNoncompatableHW;
	}
}
