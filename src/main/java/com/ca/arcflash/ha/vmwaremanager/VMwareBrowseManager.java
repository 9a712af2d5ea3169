package com.ca.arcflash.ha.vmwaremanager;

import java.util.ArrayList;

/**
 * Interface for browsing virtual machines and host information.
 *
 */
public interface VMwareBrowseManager 
{
	/**
	 * Lists all the ESX server nodes managed by vCenter
	 *
	 * @return
	 * @throws Exception
	 */
	ArrayList<ESXNode>	getESXNodeList	()					throws Exception;

	
	/**
	 * Returns the datastore names for the input ESX host
	 *
	 * @param esx
	 * @return
	 * @throws Exception
	 */
	ArrayList<String>	getESXHostDataStoreList	(ESXNode esx)		throws Exception;
	
	
	/**
	 * Returns blocksize for the input datastore associated with the ESX server
	 *
	 * @param esx
	 * @param dataStoreName
	 * @return
	 * @throws Exception
	 */
	int					getDataStoreBlockSize	(ESXNode esx, String dataStoreName)	throws Exception;
    
	
    /**
     * Returns list of portgroups contained by input host
     *
     * @param esx
     * @return
     * @throws Exception
     */
    ArrayList<String>	getVirtualNetworkList	(final ESXNode esx) 				throws Exception;
	
    /**
     * Returns the list of VM names for the input ESX host
     *
     * @param esx
     * @param getAll
     * @return
     * @throws Exception
     */
    
    ArrayList<VM_Info>	getVMNames	(final ESXNode esx, final boolean getAll) 	throws Exception;	
	
    
    /**
     * Returns the list of all VMs contained by the input ESX host
     *  
     * @param esx
     * @param getAll
     * @param forEdge
     * @return
     * @throws Exception
     */
    ArrayList<VM_Info>	BrowseVMs	(final ESXNode esx, final boolean getAll, final boolean forEdge)	throws Exception;	
    
    public ArrayList<ResPool_Info> getresPools(final ESXNode esx)	throws Exception;

}
