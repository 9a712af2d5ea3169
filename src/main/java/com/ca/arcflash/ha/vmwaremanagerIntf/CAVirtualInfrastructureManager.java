/*
 * Declares the operations a caller uses to drive a VMware host or vCenter server: creating,
 * renaming and deleting virtual machines, changing their CPUs, memory, disks and NICs, taking and
 * reverting snapshots, powering them on and off, copying configuration and NVRAM files, and
 * reading change-tracked disk blocks. Most methods name a VM by a host string plus VM name, others
 * take an ESXNode. Every method except stopVMMonitorThread declares throws Exception.
 * CAVirtualDisk and CAVirtualNICCard carry disk and NIC settings into VM creation and device
 * changes, and the two queue constants are shared by all implementations in one JVM.
 */
package com.ca.arcflash.ha.vmwaremanagerIntf;

import com.ca.arcflash.ha.vmwaremanager.AdrDisk_Info;
import com.ca.arcflash.ha.vmwaremanager.Disk_Info;
import com.ca.arcflash.ha.vmwaremanager.Disk_Sector_Info;
import com.ca.arcflash.ha.vmwaremanager.ESXDNSConfig;
import com.ca.arcflash.ha.vmwaremanager.ESXNode;
import com.ca.arcflash.ha.vmwaremanager.Host_Info;
import com.ca.arcflash.ha.vmwaremanager.ResPool_Info;
import com.ca.arcflash.ha.vmwaremanager.VM_Info;
import com.ca.arcflash.ha.vmwaremanager.VMwareServerType;
import com.ca.arcflash.ha.vmwaremanager.VMwareStorage;
import com.ca.arcflash.ha.vmwaremanager.powerState;
import com.ca.arcflash.ha.vmwaremanager.snaperrorInfo;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

public interface CAVirtualInfrastructureManager{
		
    /**
     * Interface fields are implicitly public static final, so there is exactly one pOffqueue and
     * one pOnqueue per class loader, shared by every implementation and caller.
     * LinkedBlockingQueue built with no capacity is bounded only by Integer.MAX_VALUE, so put does
     * not wait for space, while take blocks until an element arrives.
     */
    public static final BlockingQueue<String> pOffqueue = new LinkedBlockingQueue<String>();
    public static final BlockingQueue<String> pOnqueue = new LinkedBlockingQueue<String>();

			/**
			 * Builds a VM from explicit sizing plus lists of disk and NIC descriptors. enableCBT
			 * is a boxed Boolean, so callers may pass null; how null is treated is up to the
			 * implementation.
			 */
			public CAVMDetails createVMwareVM(String vmName,long memoryInMB, int numCPUs,String dataStoreName,String resourcePoolName,
					String folderName,String host,String guestOSId,ArrayList<CAVirtualDisk> disks, ArrayList<CAVirtualNICCard> nics,String vmVersion,Boolean enableCBT) throws Exception;
			
			/**
			 * Takes and returns lists of disk strings; the iqn argument has the same meaning as in
			 * reconfigureVMNics below.
			 */
			public ArrayList<String>  reconfigureVMDisks(String host,String vmName,String iqn,ArrayList<String> disks) throws Exception;
			
			//iqn - iqn number on which virtual machine will appear
			public String reconfigureVMNics(String host,String vmName,String iqn,String nicName,String newnetworkname) throws Exception;
			
			/**
			 * Two snapshot calls with the same arguments: this one reports its outcome as a
			 * String, createNativeSnapshot as a snaperrorInfo.
			 */
			public String createSnapshot(String host,String vmName,String snapshotName,String desc)throws Exception;
			
			public snaperrorInfo createNativeSnapshot(String host,String vmName,String snapshotName,String desc)throws Exception;
			
			public boolean revertToSnapshot(String host,String vmName,String snapshotName)throws Exception;
	
			public boolean removeSnapshot(String host,String vmName,String snapshotName)throws Exception;
			
			public boolean removeAllSnapshots(String host, String vmName) throws Exception;
			
			public boolean revertToCurrentSnapshot(String host,String vmName)throws Exception;
			
			/**
			 * Combines revertToCurrentSnapshot with getCurrentDiskUrls, returning the disk URLs in
			 * the same call.
			 */
			public ArrayList<String> revertToCurSnapGetDiskUrls(String host,String vmName)throws Exception;

			public  ArrayList<String> getCurrentDiskUrls(String host,String vmName)throws Exception;
			
			public  ArrayList<Disk_Info> getCurrentDiskInfo(String host,String vmName)throws Exception;
			
			public  String getVMMorefID(String host,String vmName)throws Exception;		
			
			public void powerOffVM(String host,String vmName)throws Exception;
			
			public boolean powerOnVM(String host,String vmName)throws Exception;
			
			public void rebootVM(String host,String vmName)throws Exception;
			
			public void shutdownVM(String host,String vmName)throws Exception;	
	
			// get vm hardware version
			public String getVMVersion(String host,String vmName) throws Exception;

			/**
			 * getVMByIP only answers whether a match exists; getVMInfoByIP returns the matching
			 * VM_Info.
			 */
			public boolean getVMByIP(ArrayList<String> ipaddresses,String host,String vmName)throws Exception;
			
			public VM_Info getVMInfoByIP(ArrayList<String> ipaddresses,String host,String vmName)throws Exception;

			public void logUserEvent(String host,String vmName,String message)throws Exception;
			
			/**
			 * The four logVCM methods mark start, failure, cancellation and completion;
			 * logUserEvent takes free text instead.
			 */
			public void logVCMStarted(String host,String vmName)throws Exception;
			
			public void logVCMFailed(String host,String vmName)throws Exception;
			
			public void logVCMCancelled(String host,String vmName)throws Exception;
			
			public void logVCMCompleted(String host,String vmName)throws Exception;

			public VMwareServerType  getVMwareServerType()throws Exception;
			
			public powerState  getVMPowerstate(String host,String vmName)throws Exception;
			
			/**
			 * Takes no host argument, unlike getESXHostVersion, which asks one ESXNode for its
			 * version.
			 */
			public String GetESXServerVersion() throws Exception;
			
			public String addNicCard(String host,String vmName,String newnetworkname,CAVirtualNICCard nic) throws Exception;
	    	
			public String removeNicCard(String host,String vmName,String deviceId,String switchName) throws Exception;
			
			/**
			 * Takes a CAVirtualDisk descriptor and returns the resulting Disk_Info; the String
			 * argument is named newnetworkname, as in removeVirtualDisk.
			 */
			public Disk_Info addVirtualDisk(String host,String vmName,String newnetworkname, CAVirtualDisk disk) throws Exception;
	    		    	
			public String removeVirtualDisk(String host,String vmName,String newnetworkname) throws Exception;	
			
			/***
			 * This function will attach virtualdisk to the VM at the specfied DatastoreName (where the VM resides)
			 */
			public String attachVirtualDisk(String host,String vmToBeRecovered,String normalVMName,String diskVMDKPath,String DatastoreName)throws Exception;
		    
			/***
			 * This function will detach the <virtualdisk> from the VM which is to be recovered.
			 */
			public String detachVirtualDisk(String host,String vmName,String diskVMDKPath)throws Exception;	
			
			/**
			 * CPU count and memory size in megabytes are changed by separate calls, each returning
			 * a String result.
			 */
			public String reconfigVMCPUCount(String host,String vmName,int cpuCount) throws Exception;
			
			public String reconfigVMMemory(String host,String vmName,long memsizeInMB)throws Exception;
			
			/**
			 * Both snapshot listings return a String-to-String map; the second variant's keys or
			 * values involve GUIDs, per its name.
			 */
			public Map<String, String> listVMSnapShots(String host,String vmName)throws Exception;
			
			public Map<String, String> listVMSnapShotswithGUID(String host,String vmName)throws Exception;
			
			public String getParentSnapshot(String host,String vmName,String snapshot)throws Exception;
			
			public void mountVMwareToolsImage(String host,String vmName)throws Exception;
			
			public int checkVMToolsVersion(String host,String vmName)throws Exception;
			
			/**
			 * getAll selects between the full list and a filtered one; the three variants below
			 * each take only the node.
			 */
			public ArrayList<VM_Info> getVMNames(final ESXNode esxNode, final boolean getAll) throws Exception;
			
			public ArrayList<VM_Info>  getVMNamesforEdge(final ESXNode esxNode)throws Exception;
			
			public ArrayList<VM_Info>  getWindowsVMNames(final ESXNode esxNode)throws Exception;
			
			public ArrayList<VM_Info>  getnonVCMVMNames(final ESXNode esxNode)throws Exception;
			
			public ArrayList<String> getVirtualNetworkList(final ESXNode host)throws Exception;
			
			public ArrayList<ESXNode> getESXNodeList()throws Exception;
		
			public ArrayList<String> getESXHostDataStoreList(final ESXNode esxNode) throws Exception;
			
			public String getESXHostVersion(final ESXNode esxNode) throws Exception;
			
			/**
			 * Interface methods are implicitly public and abstract, so this has the same access as
			 * the others despite lacking the public modifier.
			 */
			abstract void delCTKFileForVM(final ESXNode esxNode, final String ctkFileName, final String vmName) throws Exception;

			
			public int getDataStoreBlockSize(final ESXNode esxNode,final String DatastoreName) throws Exception;
			
			public int getDataStoreVMFSVersion(final ESXNode esxNode,final String DatastoreName) throws Exception;
			
			public ArrayList<Disk_Info>  getsnapDiskInfo(String host,String vmName,String snapMORId)throws Exception;
			
			public ArrayList<AdrDisk_Info>  getADRDiskInfo(String host,String vmName,String snapMORId)throws Exception;
			
			public String getTargetSnapURL(String host,String vmName,String targetGUID)throws Exception;
			
			public void close()throws Exception;

			/**
			 * The file-transfer methods copy between a datastore path and a local path;
			 * putVMConfig and getVMConfig each come in a path-to-path form returning boolean and a
			 * stream form.
			 */
			public abstract boolean getVMManifestFile(String host,String vmName,String dataStorePath,String localPath) throws Exception;

			public abstract String getVMNVRAMFile(String host,String vmName,String localPath) throws Exception;
			
			public abstract boolean setVMNVRAMFile(String host,String vmName,String localPath) throws Exception;
			
			public abstract boolean putVMConfig(String host, String vmName, String srcPath, String dstPath) throws Exception;
			
			public abstract boolean putVMConfig(String host, String vmName, String dstPath, InputStream inputStream) throws Exception;
			
			public abstract boolean getVMConfig(String host, String vmName, String srcPath, String dstPath) throws Exception;
					
			public abstract InputStream getVMConfig(final String host, final String vmName, final String vmfsPath) throws Exception;
			
			public abstract boolean deleteVMConfig(final String host, final String vmName, final String cfgPath) throws Exception;
			
			/**
			 * Method name is spelled getSnpashotDescription; implementations and callers must use
			 * that exact spelling.
			 */
			public String getSnpashotDescription(String host,String vmName,String selectedSnapshot)throws Exception;
			
			public boolean isVMExistWithUuidVMname(String UUID,String ESXName)throws Exception;

			/**
			 * monitorVMHealth and stopVMMonitorThread form a pair; stopVMMonitorThread alone
			 * declares no checked exception.
			 */
			public void monitorVMHealth()throws Exception;
			
			/**
			 * License checks report an int code, one for a given ESXNode and one with no node
			 * argument.
			 */
			public int CheckESXLicense(ESXNode esxinfo)throws Exception;
			 
			public int CheckESXLicenseforESX()throws Exception;
			
			/**
			 * Reads used or changed blocks of one disk between a snapshot path and a current path,
			 * limited to a window given by start offset and size in KB; changeId selects the
			 * change-tracking baseline.
			 */
			public Disk_Sector_Info getUsedDiskBlocks(final String host,final String vmName,String pathSnap,String pathCur,Integer diskIndex,String changeId,Integer startOffset,Integer sizeInKb )throws Exception;
			
			/**
			 * Same window as getUsedDiskBlocks but without a changeId, returning a single long
			 * instead of a sector map.
			 */
			public long getUsedBlocksForDiskL(final String host,final String vmName,String pathSnap,String pathCur,Integer diskIndex,Integer startOffset,Integer sizeInKb )throws Exception;
			
		    // generate ctk file for virtual disk and update the disk tree accordingly.
		   	public int enableChangeTracking(final String host,final String vmName)throws Exception;
			
		   	/**
		   	 * Unlike enableChangeTracking, which returns an int code, disabling reports only
		   	 * success as a boolean.
		   	 */
		   	public boolean disableChangeTracking(final String host,final String vmName)throws Exception;
		   	
		   	public boolean getSnapshotConfigInfo(final String host,final String vmName,String outputPath, String dataStoreName)throws Exception;

			public Host_Info getHostInfo(final ESXNode esxNode) throws Exception;
			
			/**
			 * Second creation overload: works from datastore disk URLs and network names rather
			 * than descriptor objects, and its flags are boxed Booleans that may be null.
			 */
			public VM_Info createVMwareVM(final String vmName, final String esxNodeIP, final String dataStoreName,String guestOSId, 
					final String folderName, final String resourcePoolName, final String[] nicsNetworkNames, final String[] diskURLs,Boolean thinProvisioning,
					final String vmVersion,final Boolean powerOn, final Boolean enableCBT, final Boolean enableUefiBoot) throws Exception;

			public boolean deleteVM(final String esxNodeIP, final String vmName) throws Exception;

			public boolean renameVM(final String esxNodeIP, final String vmName, final String newVmName) throws Exception;

			/**
			 * Returns an int code rather than a boolean.
			 */
			public int CheckAndEnableCBT(final String host, final String vmName) throws Exception;

			/**
			 * Needs an instance UUID besides the VM name and returns a list of Strings.
			 */
			public List<String> removeAllVirtualNics(final String esxNodeIP, final String vmName, final String instanceUUID) throws Exception;
			
			/**
			 * Storage lookup either for chosen datastores on a node, or, below, for the storage a
			 * single VM uses.
			 */
			public VMwareStorage[] getVMwareStorages(final ESXNode esxNode, final String[] datastores) throws Exception;

			/**
			 * A general form and a form named for VCM use; both return a String.
			 */
			public String getCurrentSnapshot(String host,String vmName)throws Exception;
			
			public String getCurrentSnapshotforVCM(String host,String vmName)throws Exception;

			public VMwareStorage[] getVMwareStoragesPerVM(final ESXNode esxNode, final String vmName, final String instanceUUID) throws Exception;

			public boolean isvmVCM(String host,String vmName)throws Exception;

			public boolean enableDiskUUIDForVM(final String esxNodeIP, final String vmName) throws Exception;

			public VM_Info getVMInfo(String ESXNode,String vmName)throws Exception;

			/**
			 * Returns an int rather than a boolean.
			 */
			public int isVMnameUsed(String vmName)throws Exception;

			public ArrayList<ResPool_Info>  getresPool(final ESXNode esxNode)throws Exception;

			public boolean checkResPool(final ESXNode esxNode,String resPoolName)throws Exception;

			public void stopVMMonitorThread();
			
			/**
			 * getVMNameFromInstUUID and setInstanceUUID look up and assign a VM's instance UUID.
			 */
			public String getVMNameFromInstUUID(final String instUUID)throws Exception;

			public boolean setInstanceUUID(final String esxnode, final String vmName,String instUUID) throws Exception;
						
			/**
			 * Both serialized-file readers take a local path to a control XML file rather than a
			 * host.
			 */
			public String getGuestOSIdFromSerializedFile(final String controlXmlLocalPath) throws Exception;
			
			public boolean VMHasSnapshot(String host,String vmName)throws Exception;
			
			public ArrayList<Disk_Info> getDiskInfoForEdge(final String host,final String vmName)throws Exception;

			/**
			 * Three boolean pre-checks for shared SCSI, IDE disks and free SCSI slots on one VM.
			 */
			public boolean CheckifVMHasSharedSCSI(final String host,final String vmName)throws Exception;
			
			public boolean CheckifVMHasIDEDisks(final String host,final String vmName)throws Exception;
			
			public boolean CheckifVMHasSCSISlots(final String host,final String vmName)throws Exception;
			
			/**
			 * Host-level checks for UEFI support and maintenance mode, plus a DNS configuration
			 * reader.
			 */
			public boolean isESXHostSupportUEFI(final ESXNode esxNode) throws Exception;
			
			public boolean isESXinMaintainenceMode(final ESXNode esxNode) throws Exception;
			
			public ESXDNSConfig getESXDNSConfig(final ESXNode esxNode) throws Exception;
			
			public boolean getGuestOSIsUefiFromSerializedFile(final String controlXmlLocalPath) throws Exception;
}
