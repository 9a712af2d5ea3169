/*
 * Connects to a VMware server through one VMwarePropertyManager and exposes VM, snapshot, disk,
 * network, file, event and host operations over that connection. init must succeed first: it
 * creates the property manager and sets the initialized flag, and close disconnects it and clears
 * the flag. Most methods return a default (null, false, 0 or an error state) while the flag is
 * clear; otherwise they build a short-lived helper (VMcreate, ReconfigVM, SnapshotManager,
 * VMPowerManager, FileManager, ChangeBlockManager, EventManager, LicenseManager or the browse
 * manager), hand it the shared property manager and return its result. VM configurations are saved
 * and loaded with Java serialization behind a class-name filter. A per-VM registry value decides
 * whether the next backup after enabling change tracking is full disk or used block.
 */
package com.ca.arcflash.ha.vmwaremanager;

import com.ca.arcflash.ha.vmwaremanagerIntf.CAVMDetails;
import com.ca.arcflash.ha.vmwaremanagerIntf.CAVirtualDisk;
import com.ca.arcflash.ha.vmwaremanagerIntf.CAVirtualInfrastructureManager;
import com.ca.arcflash.ha.vmwaremanagerIntf.CAVirtualNICCard;
import com.vmware.vim25.InvalidLogin;
import com.vmware.vim25.ManagedObjectReference;
import com.vmware.vim25.OptionValue;
import com.vmware.vim25.ParaVirtualSCSIController;
import com.vmware.vim25.VirtualBusLogicController;
import com.vmware.vim25.VirtualDevice;
import com.vmware.vim25.VirtualDisk;
import com.vmware.vim25.VirtualDiskFlatVer2BackingInfo;
import com.vmware.vim25.VirtualDiskRawDiskMappingVer1BackingInfo;
import com.vmware.vim25.VirtualHardware;
import com.vmware.vim25.VirtualIDEController;
import com.vmware.vim25.VirtualLsiLogicController;
import com.vmware.vim25.VirtualLsiLogicSASController;
import com.vmware.vim25.VirtualMachineConfigInfo;
import com.vmware.vim25.VirtualSCSISharing;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InvalidClassException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.ObjectStreamClass;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;

public class CAVMwareVirtualInfrastructureManager implements CAVirtualInfrastructureManager { 
	
    /**
     * Connection flag: 0 until init succeeds, then 1; close sets it back to 0. Most public methods
     * test it first, but the browse-manager queries, the disk and controller checks, isVMnameUsed
     * and the serialized-file readers do not, and use vmPropManager or the file directly.
     */
    private long initialized = 0;
    private boolean startMonitoring = false; 
    private static Logger log = Logger.getLogger(FileManager.class);
    /**
     * Shared connection state. init creates it and drops it again if the connection returns a
     * nonzero code, and every helper created by this class is initialised with this instance, so
     * all operations run on the same session.
     */
    private VMwarePropertyManager vmPropManager = null;	
    /**
     * Set by monitorVMHealth and read by stopVMMonitorThread, which does nothing while it is null.
     */
    VMEventsMonitor vmMonitor = null;
    
	/**
	 * Registry path prefix; CheckForFullDiskKey and DeleteFullDiskKey append the VM instance UUID,
	 * so each VM keeps its full-disk-backup value under its own subkey.
	 */
	private static final String VMInstanceKey = "SOFTWARE\\CA\\ARCserve Unified Data Protection\\Engine\\AFBackupDll\\";
	/**
	 * Reset to 0 at the start of the serialized-file createVMwareVM and copied into the returned
	 * VM_Info at its end, so whatever other code stores here during the creation reaches the
	 * caller. Being static, it is one value shared by every instance of this class in the process.
	 */
	public static long vmCreateMessageCodes = 0;
   
		
    /**
     * Returns 1 for a null server, user, password or protocol or a negative port, otherwise the
     * code from makeConnection, where 0 means connected. A rejected login surfaces as
     * InvalidLoginException rather than a return code; any other exception from the connection
     * attempt propagates unchanged.
     */
    public int init(String esxVC, String userName, String password, String protocol, boolean ignoreCert, long viPort) throws Exception {
    	
    	int retVal = 0;
    	String url = null;
    	
        // These checks run before vmPropManager is replaced, so an early return leaves the
        // previous property manager and flag untouched.
        if(esxVC == null){
        	return 1;
        }
        
        if(userName == null){
        	return 1;       	
        }
        
        if(password == null){
        	return 1;
        }
        
        if(protocol == null){
        	return 1;
        }

        if(viPort < 0){
        	return 1;
        } 
        
        vmPropManager = new VMwarePropertyManager();
        
        // The connection URL is derived from protocol, host and port by the property manager, so
        // the port is passed through unchanged, including 0.
        url = VMwarePropertyManager.generateUrl(protocol, esxVC, viPort);
        
        try{
        	retVal = vmPropManager.makeConnection(url, userName, password, ignoreCert);    	        	        	
        }catch (InvalidLogin e){
        	log.error("Error in connecting to " + esxVC);
        	throw new InvalidLoginException(e.getMessage());

        }
        
		// A nonzero code discards the new property manager and is handed back to the caller
		// unchanged.
		if (retVal != 0) {
			log.error("Error in connecting to " + esxVC + " with " + retVal);
			vmPropManager = null; 
			return retVal;
		}    

		System.out.println("Connected to " + esxVC);
		log.debug("Connected to " + esxVC);				

		// Reached only when makeConnection returned 0, so the flag marks a live session.
		initialized = 1;	

		return retVal;		
    }

    /**
     * Disconnects only when a session is marked open; a second close returns at once. If
     * disconnect throws, the flag stays 1 because the reset comes after it.
     */
    public void close() throws Exception { 
    	
    	if(initialized == 0)
    		return;

    	vmPropManager.disconnect();
    	initialized = 0;    	    	
    }
    
	/**
	 * Recreates a VM from a VirtualMachineConfigInfo saved in serializedFilePath. Returns null
	 * when the path is null, the file yields no object or the new VM's info cannot be read; when
	 * VMcreate returns no managed object reference it returns an initialized VM_Info holding the
	 * error string instead, so callers can tell a creation failure from a setup failure. Requires
	 * init first, since vmPropManager is used throughout.
	 */
	public VM_Info createVMwareVM(String serializedFilePath, String vCenter, String esxHost, String esxDC, String vmResPool,
			String dataStore, String[] diskList, String[] datastoreList, Boolean keepIdentity, String vmNewName,
			Boolean useVmNewName, Boolean recoverToOriginal, Boolean useDatastoreList) throws Exception {

		VM_Info vmInfo = new VM_Info();
		vmCreateMessageCodes = 0;
		VirtualMachineConfigInfo vmConfigInfo = null;

		if (serializedFilePath == null) {
			log.error("serializedFilePath is null");
			return null;
		}
		
		// An empty resource-pool name is passed to VMcreate as null.
		if (vmResPool.length() == 0) {
			vmResPool = null;
		}

		// Throws InvalidClassException if the file holds a class outside the prefixes accepted by
		// isConfigInfoClass, and ClassCastException if the top-level object is of another accepted
		// type.
		vmConfigInfo = (VirtualMachineConfigInfo) deserializeObject(serializedFilePath);

		if (vmConfigInfo == null) {
			log.error("vmConfigInfo is null");
			return null;
		}

		CreateVM_Details vmDetails = null;

		// When the caller asks to keep the identity, the VM with the saved instance UUID and name
		// is powered off and deleted first. keepIdentity is cleared here and set back to true only
		// after a successful deletion, so VMcreate is told to reuse the identity only when the old
		// VM is gone. A failed power-off is only logged; deletion is still attempted.
		if (keepIdentity) {
			VMPowerManager vmPwrMgr = new VMPowerManager();
			ManagedObjectReference vmMoref = null;
			keepIdentity = false;
			if (vmPwrMgr != null) {
				vmPwrMgr.VMPowerManagerInit(vmPropManager);

				String vmName = vmConfigInfo.getName();
				String vmUUID = vmConfigInfo.getInstanceUuid();
				// The lookup uses the instance UUID and name recorded in the saved configuration,
				// not the new name the caller may have supplied.
				vmMoref = vmPropManager.findVMInstUuid_vmname(vmUUID, vmName);

				if (vmMoref != null) {
					if (vmPwrMgr.powerOffVM(vmMoref) == true) {
						log.debug("VM " + vmName + " powered off successfully");
					} else {
						log.debug("VM " + vmName + " power off failed");
					}
					log.debug("Attempting to delete VM " + vmName);
					if (vmPwrMgr.deleteVM(vmMoref) == true) {
						log.debug("VM " + vmName + " deleted successfully");
						keepIdentity = true;
					} else {
						log.debug("VM " + vmName + " deletion failed");
					}
				} else {
					log.debug("Not able to find VM with VMname : " + vmName + " and VM UUID : " + vmUUID);

				}
			} else {
				log.error("vmPwrMgr is null");
			}
			if (!keepIdentity) {
				log.debug("A new VM will be created");
			}
		}

		VMcreate objCreateVM = new VMcreate();

		if (objCreateVM == null) {
			log.error("objCreateVM is null");
			return null;
		}

		// VMcreate is bound to the shared connection before createVMwareVM is called on it.
		objCreateVM.VMCreateInit(vmPropManager);
		vmDetails = objCreateVM.createVMwareVM(vmConfigInfo, esxDC, vmResPool, dataStore, diskList, datastoreList, keepIdentity, esxHost, vmNewName, useVmNewName, recoverToOriginal, useDatastoreList);
		// No managed object reference means the creation failed. initialize() prepares the result
		// and the error string is copied in, or an empty one when VMcreate gave none, so the
		// result never carries a null error string on this path.
		if (vmDetails.getMoref() == null) {
			log.error("VMMoref is null");
			vmInfo.initialize();
			if (vmDetails.getErrorString() != null){
				vmInfo.setErrorString(vmDetails.getErrorString());
			}else{
				vmInfo.setErrorString("");
			}
			return vmInfo;
		}
		
		// The returned VM_Info is read back from the server for the new VM, replacing the empty
		// object built at the start.
		vmInfo = vmPropManager.getVMInfo(vmDetails.getMoref());

		if (vmInfo == null) {
			log.error("vmInfo is null");
			return null;
		}

		// The message code is attached only on the success path; failure results above do not
		// carry it.
		vmInfo.setMessageCode(vmCreateMessageCodes);
		log.debug("VM Create Message code is " + vmCreateMessageCodes);

		return vmInfo;
	}
   
     
    /**
     * Builds a VM from explicit settings rather than a saved configuration. Unlike the other
     * overload, the property manager is passed into VMcreate with each call instead of through an
     * init method. Returns null before init.
     */
    public CAVMDetails createVMwareVM(String vmName, long memoryMB, int cpuCount, String guestID, String vmVersion,
    	    String datastoreOfVM, String esxHost, String dcName,
    	    ArrayList<CAVirtualDisk> arcVirtualDisks,
    	    ArrayList<CAVirtualNICCard> arcvirtualNics, String resourcePool, Boolean isUEFI) throws Exception
    {
    	
		if (initialized == 0)
			return null;
		
    	VMcreate objCreateVM = new VMcreate();	
    	
		return objCreateVM.createVMwareVM(vmPropManager, vmName, memoryMB, cpuCount, guestID, vmVersion,
				datastoreOfVM, esxHost, dcName, arcVirtualDisks,
				arcvirtualNics, resourcePool, isUEFI);
    }

    /**
     * Delegates disk reconfiguration to ReconfigVM, passing the shared property manager with the
     * call; returns null before init.
     */
    public ArrayList<String> reconfigureVMDisks(String vmName, String vmUUID, String esxHost, ArrayList<String> diskURL) 
    																				throws Exception{
		if (initialized == 0)
			return null;
		
    	ReconfigVM objreconfigVM = new ReconfigVM();	
    	
		return objreconfigVM.reconfigureVMDisks(vmPropManager, vmName, vmUUID, esxHost, diskURL);
			
    }
    
    
    /**
     * Reattaches the NIC with the given label to the named network through ReconfigVM; returns
     * null before init.
     */
    public String reconfigureVMNics(String vmName, String vmUUID, String esxHost, String nicLabel, String NWName) 
			throws Exception{
    	
    	if(initialized == 0)
    		return null; 
		
    	ReconfigVM objreconfigVM = new ReconfigVM();	
    	
		return objreconfigVM.reconfigureVMNics(vmPropManager, vmName, vmUUID, esxHost, nicLabel, NWName);    	
    }
      
    /**
     * The snapshot manager is created before the init check but bound to the connection only after
     * it, so nothing reaches the server before init. Returns the value from
     * SnapshotManager.createSnapshot, or null before init.
     */
    public  String createSnapshot(String vmname, String uuid, String snapshotName, String description) throws Exception {
    	
    	SnapshotManager objSnapshotManger = new SnapshotManager();    	

    	if(initialized == 0)
    		return null; 
    	
		objSnapshotManger.snapshotManagerInit(vmPropManager);    	

    	return objSnapshotManger.createSnapshot(vmname, uuid, snapshotName, description);
    	
    }
    
    /**
     * Same flow as createSnapshot, but returns the snaperrorInfo from createNativeSnapshot.
     */
    public  snaperrorInfo createNativeSnapshot(String vmname, String uuid, String snapshotName, String description) throws Exception {
    	
    	SnapshotManager objSnapshotManger = new SnapshotManager();    	

    	if(initialized == 0)
    		return null; 
    	
		objSnapshotManger.snapshotManagerInit(vmPropManager);    	

		return objSnapshotManger.createNativeSnapshot(vmname, uuid, snapshotName, description);
    	
    }
    
    
	/**
	 * Finds the VM by instance UUID and name and renames it; returns false before init or when no
	 * VM matches.
	 */
	public boolean renameVM(String vmname, String optVmUUID, String vmNewname)throws Exception {
		
    	if(initialized == 0)
    		return false; 

    	ManagedObjectReference vmMoref = null;			
		vmMoref = vmPropManager.findVMInstUuid_vmname(optVmUUID, vmname);
		if(vmMoref == null){
			log.error("Unable to find VM with VMname " + vmname + " and UUID " + optVmUUID);
			return false;
		}
		
		return renameManagedObject(vmMoref, vmNewname);
		
	}
    
    /**
     * Starts a rename task on the given managed object through the service instance; the result is
     * whatever getTaskInfo reports for that task, and false is logged. A null reference returns
     * false without contacting the server.
     */
    private boolean renameManagedObject(ManagedObjectReference moref, String moNewname)throws Exception{
    			
		if(moref == null){
			log.error("moref is null");
			return false;
		}
		
    	ManagedObjectReference taskmor = vmPropManager.getServiceInstance().rename_Task(moref, moNewname);
    	
    	boolean result = vmPropManager.getTaskInfo(taskmor);  
    	
    	if(result == false){
    		log.error("renameManagedObject Failed");
    	}
    	
    	return result;
    	
    } 
    
 	    
    /**
     * Writes to filePath a configuration combining the VM's current settings with the device list
     * of one snapshot. Returns false before init, when either configuration cannot be read, or
     * when serialization reports failure; a write error throws instead.
     */
    public boolean getSnapshotConfigInfo(String vmname, String uuid, String snapshotId, String filePath) throws Exception{
    	
    	SnapshotManager objSnapshotManger = new SnapshotManager();    	
    	
    	if(initialized == 0){
    		log.error("Not Initialized");
    		return false; 
    	}
    	
    	objSnapshotManger.snapshotManagerInit(vmPropManager);
    	
    	VirtualMachineConfigInfo snapshotConfigInfo = objSnapshotManger.getSnapshotConfigInfo(vmname, uuid, snapshotId);
    	VirtualMachineConfigInfo vmConfigInfo= vmPropManager.getVMConfigInfo(vmname, uuid);
    	
    	if(snapshotConfigInfo != null && vmConfigInfo != null){
    		int liveDeviceIndex = 0;
    		
        	// Every snapshot device whose key is also in the live configuration replaces the live
        	// device at that index, except SCSI controllers. Live devices with no snapshot
        	// counterpart stay, and every non-device setting comes from the current configuration.
        	// For example, a snapshot disk with key 2000 and an older backing file overwrites the
        	// live entry with key 2000.
        	for(VirtualDevice vmSnapDevice : snapshotConfigInfo.getHardware().getDevice()){
        		// liveDeviceIndex is reset for every snapshot device. After the inner loop breaks it
        		// holds the index of the matching live device. For example, with live keys [200,
        		// 1000, 2000] and a snapshot device key of 2000, it ends at 2.
        		liveDeviceIndex = 0;
        		boolean found = false;
        		for(VirtualDevice virtDevice : vmConfigInfo.getHardware().getDevice()){
        			if( vmSnapDevice.getKey() == virtDevice.getKey()){
        				found = true;
        				break;
        			}
        			liveDeviceIndex++;
        		}
        		// Snapshot devices missing from the current configuration are skipped
        		if(!found){
        			continue;
        		}
        		String devClassType = vmSnapDevice.getClass().getName();
        		// The short type name is derived from the device's class name by the property
        		// manager and compared against the four SCSI controller types below.
        		String devType = vmPropManager.getDeviceType(devClassType);        		
            	if(devType.equalsIgnoreCase("VirtualBusLogicController") || 
            	   devType.equalsIgnoreCase("VirtualLsiLogicController")|| 
            	   devType.equalsIgnoreCase("VirtualLsiLogicSASController")||
            	   devType.equalsIgnoreCase("ParaVirtualSCSIController")){
            		// SCSI controllers keep the current configuration
            	}else{
            		VirtualHardware hardware;
            		hardware = vmConfigInfo.getHardware();
            		// Writes into the live hardware array in place, at the index found by the
            		// search above, and stores the hardware back on the configuration.
            		hardware.setDevice(liveDeviceIndex, vmSnapDevice);
            		vmConfigInfo.setHardware(hardware);
            	}
        	}

    		// The merged configuration is what gets serialized; the snapshot configuration itself
    		// is never written.
    		if(serializeObject(vmConfigInfo, filePath) == true){
    			return true;
    		}
    		
            return false;
    	}else{
    		log.error("snapshotConfigInfo or vmConfigInfo is NULL.");
    		return false;
    	}
    }
    
   
    /**
     * Creates or overwrites filePath and writes the object with standard Java serialization.
     * Closing the ObjectOutputStream in finally also closes the file stream. Open and write errors
     * propagate, so a false return comes only from the null checks.
     */
    private boolean serializeObject(Object obj, String filePath) throws Exception{
	 
		FileOutputStream fos = new FileOutputStream(filePath);

		if(fos == null){
			log.error("FileOutputStream fos is NULL.");
			return false;
		}	
		
		ObjectOutputStream oos = new ObjectOutputStream(fos);
 	
		if(oos == null){
			log.error("ObjectOutputStream oos is NULL.");
			return false;
		}	
		
		try{
    		oos.writeObject(obj);
		}finally{
			oos.close();
		}
    	
    	return true;
     
    }
    
    
    
    
    /**
     * Reads a single object from filePath. The stream refuses, with InvalidClassException, any
     * class whose name isConfigInfoClass rejects; the check runs before the class is resolved. The
     * file stream is closed in finally whether reading succeeds or throws.
     */
    private Object deserializeObject(String filePath) throws Exception{
   
    	Object returnObj = null;
	 
		FileInputStream fis = new FileInputStream(filePath);

		if(fis == null){
			log.error("FileInputStream fis is NULL.");
			return null;
		}	
		
		try{

		ObjectInputStream ois = new ObjectInputStream(fis) {
			// Called once for each class descriptor in the stream, including those of nested field
			// values and array types, so the whole object graph is limited to the accepted names.
			@Override
			protected Class<?> resolveClass(ObjectStreamClass desc) throws IOException, ClassNotFoundException {
				if (!isConfigInfoClass(desc.getName())) {
					throw new InvalidClassException(desc.getName(), "Unexpected class in serialized VM configuration");
				}
				return super.resolveClass(desc);
			}
		};
 	
		if(ois == null){
			log.error("ObjectInputStream ois is NULL.");
			return null;
		}	
		
    	
		returnObj = ois.readObject();
		}finally{
			fis.close();
		}

    	return returnObj;
     
    }    
    
    /**
     * Accepts a serialized class name by its prefix after removing array markers. For example
     * "[Lcom.vmware.vim25.VirtualDevice;" loses the bracket, then the L and semicolon, and passes
     * as "com.vmware.vim25.VirtualDevice"; "[B" reduces to "B" and passes as a primitive array.
     */
    private static boolean isConfigInfoClass(String className) {
    	String name = className;
    	// Each leading bracket marks one array dimension, so "[[I" and "[I" reduce to the same
    	// element name.
    	while (name.startsWith("[")) {
    		name = name.substring(1);
    	}
    	// A single remaining character is a primitive element type descriptor in the JVM array
    	// naming scheme.
    	if (name.length() == 1) {
    		return true;
    	}
    	// Object array elements are written as L followed by the class name and a semicolon;
    	// stripping them gives the plain class name for the prefix test.
    	if (name.startsWith("L") && name.endsWith(";")) {
    		name = name.substring(1, name.length() - 1);
    	}
    	return name.startsWith("com.vmware.vim25.")
    			|| name.startsWith("java.lang.")
    			|| name.startsWith("java.math.")
    			|| name.startsWith("java.util.")
    			|| name.startsWith("sun.util.calendar.");
    }
    
    /**
     * Reads the guest OS identifier from a saved configuration file; no server connection or init
     * is needed. Returns null for a null path or an empty read.
     */
    public String getGuestOSIdFromSerializedFile(String serializedFilePath) throws Exception{

    	VirtualMachineConfigInfo vmConfigInfo = null;
    	
		if (serializedFilePath == null) {
			log.error("serializedFilePath is null");
			return null;
		}
		
		vmConfigInfo = (VirtualMachineConfigInfo) deserializeObject(serializedFilePath);

		if (vmConfigInfo == null) {
			log.error("vmConfigInfo is null");
			return null;
		}
		
		return vmConfigInfo.getGuestId();
    }

    
    /**
     * Reports whether a saved configuration boots with EFI firmware; works without a connection
     * and returns false for a null path or an empty read.
     */
    public boolean getGuestOSIsUefiFromSerializedFile(String serializedFilePath) throws Exception{

    	VirtualMachineConfigInfo vmConfigInfo = null;
    	
		if (serializedFilePath == null) {
			log.error("serializedFilePath is null");
			return false;
		}
		
		vmConfigInfo = (VirtualMachineConfigInfo) deserializeObject(serializedFilePath);

		if (vmConfigInfo == null) {
			log.error("vmConfigInfo is null");
			return false;
		}
		
		OptionValue[] optionValues = vmConfigInfo.getExtraConfig();
		// Only the first extra-config entry keyed "firmware" is examined: "efi" returns true, any
		// other value stops the search and returns false, and no such entry returns false.
		for (OptionValue optionValue : optionValues) {
			if (optionValue.getKey().equals("firmware")) {
				if (optionValue.getValue().equals("efi")) {
					return true;
				}
				break;
			}
		}
		
		return false;
    }

    
    /**
     * Enables changed block tracking through ReconfigVM bound with VMreconfigInit; returns 0
     * before init, otherwise the helper's code.
     */
    public int enableChangeTracking(String vmname, String optVmUUID) throws Exception{
    	
    	ReconfigVM objReconfigVM = new ReconfigVM();    	

    	if(initialized == 0)
    		return 0; 
    	
    	objReconfigVM.VMreconfigInit(vmPropManager);    	

    	return objReconfigVM.enableChangeTracking(vmname, optVmUUID);
    	
    }
    
    /**
     * Delegates to ReconfigVM.enableDiskUUIDForVM after binding it to the connection; false before
     * init.
     */
    public boolean enableDiskUUIDForVM(String vmname, String optVmUUID) throws Exception{
    	
    	ReconfigVM objReconfigVM = new ReconfigVM();    	

    	if(initialized == 0)
    		return false; 
    	
    	objReconfigVM.VMreconfigInit(vmPropManager);    	

		return objReconfigVM.enableDiskUUIDForVM(vmname, optVmUUID);
		    	
    }

    /**
     * Counterpart of enableChangeTracking, returning false before init.
     */
    public boolean disableChangeTracking(String vmname, String optVmUUID) throws Exception{
    	
    	ReconfigVM objReconfigVM = new ReconfigVM();    	

    	if(initialized == 0)
    		return false; 
    	
    	objReconfigVM.VMreconfigInit(vmPropManager);    	

    	return objReconfigVM.disableChangeTracking(vmname, optVmUUID);
    	
    }
    
    /**
     * Binds a ChangeBlockManager to the connection with the output file path, chunk and sector
     * sizes and a final true, then asks for the used blocks. The helper takes the UUID before the
     * name, the reverse of this method's parameters. Returns null before init.
     */
    public Disk_Sector_Info getUsedDiskBlocks(String vmname, String optVmUUID, String SnapshotId, String DiskChangeId, Integer DiskDeviceKey,
    										  String filePath, Integer ChunkSize, Integer SectorSize) throws Exception{
    	
    	ChangeBlockManager objChangeBlockManager = new ChangeBlockManager();    	
    	
    	if(initialized == 0)
    		return null; 
    	
    	objChangeBlockManager.ChangBlockManagerInit(vmPropManager, filePath, ChunkSize, SectorSize, true);
    	
    	return objChangeBlockManager.getUsedDiskBlocks(optVmUUID, vmname, SnapshotId, DiskChangeId, DiskDeviceKey);    
    }
    
    /**
     * Same flow as getUsedDiskBlocks but with no file path and a final false, and it identifies
     * the disk by URL; returns the helper's long result, or 0 before init.
     */
    public long getUsedBlocksForDiskL(String vmname, String optVmUUID, String SnapshotId, String DiskURL,
			  						  Integer DiskDeviceKey, Integer ChunkSize, Integer SectorSize) throws Exception{

    	ChangeBlockManager objChangeBlockManager = new ChangeBlockManager();    	
    	
    	if(initialized == 0)
    		return 0; 
    	
    	objChangeBlockManager.ChangBlockManagerInit(vmPropManager, null, ChunkSize, SectorSize, false);
    	
    	return objChangeBlockManager.getUsedDiskBlocksL(optVmUUID, vmname, SnapshotId, DiskURL, DiskDeviceKey);    
    }
    
    /**
     * Looks up the VM by UUID and name and asks the snapshot manager for the description of the
     * snapshot at snapURL; the lookup result is passed on without a null check.
     */
    public String getSnpashotDescription(String vmName, String vmUUID, String snapURL) throws Exception{
    	
    	SnapshotManager objSnapshotManger = new SnapshotManager();    	
    	
    	if(initialized == 0)
    		return null; 
    	
    	objSnapshotManger.snapshotManagerInit(vmPropManager); 
    	
    	ManagedObjectReference vmMor = vmPropManager.findVMInstUuid_vmname(vmUUID, vmName);

    	return objSnapshotManger.getVMSnapshotDescription(vmMor, snapURL);
    }
    
    /**
     * Reverts the VM to the snapshot at snapshotUrl and returns the snapshot manager's result, or
     * false before init.
     */
    public boolean revertToSnapshot(String vmname, String uuid, String snapshotUrl) throws Exception{
    	
    	if(initialized == 0)
    		return false; 
    	
    	SnapshotManager objSnapshotManger = new SnapshotManager();    	
    	objSnapshotManger.snapshotManagerInit(vmPropManager); 
		return objSnapshotManger.revertSnapshot(vmname, uuid, snapshotUrl);
    	
    }
   
     
    /**
     * A failed revert is turned into an exception, so after init this returns true or throws.
     */
    public boolean revertToCurrentSnapshot(String vmname, String uuid) throws Exception{

    	if(initialized == 0)
    		return false; 
    	
    	boolean retVal;
    	SnapshotManager objSnapshotManger = new SnapshotManager();    	
    	objSnapshotManger.snapshotManagerInit(vmPropManager); 
		retVal = objSnapshotManger.revertToCurrentSnapshot(vmname, uuid);

		if(retVal == false){
			throw new Exception("revert to latest snapshot failed.");
		}
		return retVal;    
    }
    
    
    /**
     * Like revertToCurrentSnapshot but returns the disk URLs after the revert; a null list is
     * turned into an exception, so after init the result is never null.
     */
    public ArrayList<String> revertToCurSnapGetDiskUrls(String vmname, String uuid) throws Exception{    	

    	if(initialized == 0)
    		return null; 
    	
    	ArrayList<String> retVal;
    	SnapshotManager objSnapshotManger = new SnapshotManager();    	
    	objSnapshotManger.snapshotManagerInit(vmPropManager); 
		retVal = objSnapshotManger.revertToCurSnapGetDiskUrls(vmname, uuid);

		if(retVal == null){
			throw new Exception("revert to latest snapshot failed.");
		}
		return retVal;        	
    	
    }
    
    
    /**
     * Returns the VM's current disk URLs; throws when no VM matches the UUID and name, and returns
     * null before init.
     */
    public ArrayList<String> getCurrentDiskUrls(String vmname, String uuid) throws Exception{    	
    	
    	if(initialized == 0)
    		return null; 
    	
    	ManagedObjectReference vmMor = vmPropManager.findVMInstUuid_vmname(uuid, vmname);
		if(vmMor == null){
			log.error("Error: unable to find VM morfID for vm " + vmname);
			throw new Exception("unable to get Vm  mor for VM.");
		}	        		
		return vmPropManager.getVMDiskUrls(vmMor);
    }
    
    /**
     * Returns the VM's disks ordered by unit number, or null before init or when the property
     * manager gives no disk list. Throws when no VM matches the UUID and name.
     */
    public ArrayList<Disk_Info> getCurrentDiskInfo(String vmname, String uuid) throws Exception{    	
    	ArrayList<Disk_Info> sortedDiskInfo = null;
    	int unitNumber = 0;
    	int j = 0;
    	
    	if(initialized == 0)
    		return null; 
    	
    	ArrayList<Disk_Info> diskInfoList;
    	
    	ManagedObjectReference vmMor = vmPropManager.findVMInstUuid_vmname(uuid, vmname);
		if(vmMor == null){
			log.error("Error: unable to find VM morfID for vm " + vmname);
			throw new Exception("unable to get Vm  mor for VM.");
		}	        		
		diskInfoList = vmPropManager.getVMDiskInfo(vmMor);
		if(diskInfoList != null){	
			sortedDiskInfo = new ArrayList<Disk_Info>();			
			// Rebuilds the list in ascending disk unit number. Each pass looks for the unit number
			// equal to the counter and places every entry with it, in list order, and the loop stops
			// once every entry has been placed. For example, units [2, 0, 1] come out as [0, 1, 2],
			// units [0, 1, 0] (disks on two controllers) as [0, 0, 1], and units [0, 1, 3] need four
			// passes because unit 2 has no match. An empty list runs one pass and returns an empty list.
			do{
				for(Disk_Info diskInfo : diskInfoList){
					if(diskInfo.getDiskUnitNumber() == unitNumber){						
						sortedDiskInfo.add(j, diskInfo);
						j++;
					}
				}
				unitNumber++;
			}while(j<diskInfoList.size());	
			
			return sortedDiskInfo;
		}
		
		return sortedDiskInfo;
		
    }
    
    
    
    /**
     * Reads a snapshot's disk list and orders it by unit number in the same way as
     * getCurrentDiskInfo. Any exception, including a failed lookup, is logged and turned into
     * null, so this method declares no exception.
     */
    public ArrayList<Disk_Info> getsnapDiskInfo(String vmName, String vmUUID, String snapshotURL){
    	ArrayList<Disk_Info> sortedDiskInfo = null;
    	int unitNumber = 0;
    	int j = 0;
    	if(initialized == 0)
    		return null; 
    	
    	ArrayList<Disk_Info> dskInfo = null;
    	
		try {
	    	SnapshotManager objSnapMgr = new SnapshotManager();
	    	
	    	objSnapMgr.snapshotManagerInit(vmPropManager);
	    	dskInfo = objSnapMgr.getSnapshotDisksInfo(vmName, vmUUID, snapshotURL);
			if(dskInfo != null){	
				sortedDiskInfo = new ArrayList<Disk_Info>();			
				do{
					for(Disk_Info diskInfo : dskInfo){
						if(diskInfo.getDiskUnitNumber() == unitNumber){						
							sortedDiskInfo.add(j, diskInfo);
							j++;
						}
					}
					unitNumber++;
				}while(j<dskInfo.size());	
			}
			return sortedDiskInfo;
	    	
		} catch (Exception e) {
				log.error("Unable to get the disk info for the give snapshot.");
				return null;
		}		
    }
    
    /**
     * Returns the VM's managed object ID string; throws when no VM matches and returns null before
     * init.
     */
    public String getVMMorefID(String vmname, String uuid) throws Exception{    	
    	
    	if(initialized == 0)
    		return null; 
    	
    	ManagedObjectReference vmMor = vmPropManager.findVMInstUuid_vmname(uuid, vmname);
		if(vmMor == null){
			log.error("Error: unable to find VM morfID for vm  " + vmname);
			throw new Exception("unable to get Vm  mor for VM.");
		}	        		
		
		return vmPropManager.getMorefID(vmMor);
    }
    
    

    /**
     * Returns powerState.errorFault before init rather than null, and throws when no VM matches.
     */
    public powerState getVMPowerstate(String vmname, String uuid) throws Exception{

    	if(initialized == 0)
    		return powerState.errorFault; 
    	
		ManagedObjectReference vmMor = vmPropManager.findVMInstUuid_vmname(uuid, vmname);
		if(vmMor == null){			
			throw new Exception("unable to get Vm  mor for VM.");
		}	        		
		
		return vmPropManager.getVMPowerState(vmMor);
    }
    


    /**
     * The power-off result is only logged; callers cannot tell success from failure, and nothing
     * happens before init.
     */
    public void powerOffVM(String vmname, String uuid) throws Exception{
    	
    	if(initialized == 0)
    		return; 
    	
    	VMPowerManager objPowerManager = new VMPowerManager();	
    	objPowerManager.VMPowerManagerInit(vmPropManager);	
    	log.debug("Powering off the virtualmachine '" + vmname + "'");
    	if(objPowerManager.powerOffVM(vmname, uuid) == true){
        	log.debug("Virtual Machine " + vmname + " powered off successfuly");
    	}else{
    		log.debug("Error: Virtual Machine " + vmname + " powered off failed");
    	}
    	
    	
    }
    
    /**
     * Returns true only when VMPowerManager reports a successful power-on.
     */
    public boolean powerOnVM(String vmname, String uuid) throws Exception{
    	
    	if(initialized == 0)
    		return false; 
    
    	VMPowerManager vmPwrMgr = new VMPowerManager();	
    	vmPwrMgr.VMPowerManagerInit(vmPropManager);
    	log.debug("Powering on the virtualmachine '" + vmname + "'");
		if(vmPwrMgr.powerOnVM(vmname, uuid) == true){	
			log.debug(vmname + " powered on successfuly");
			return true;
    	}else{
    		log.debug("Error: " + vmname + " power-on failed");
    	}
		
    	return false;
    }
    
    /**
     * Deletes the VM by name and UUID through VMPowerManager and returns its result, logging
     * either outcome.
     */
    public boolean deleteVM(String vmname, String uuid) throws Exception{
    	
    	if(initialized == 0)
    		return false; 
    	
    	VMPowerManager vmPwrMgr = new VMPowerManager();	
    	vmPwrMgr.VMPowerManagerInit(vmPropManager);
    	log.debug("Deleting the virtualmachine '" + vmname + "'");
    	boolean result = vmPwrMgr.deleteVM(vmname, uuid);
    	if(result){	
    		log.debug("Virtual Machine " + vmname + " deleted successfuly");
    	}else{
    		log.debug("Error: Virtual Machine " + vmname + " deletion failed");
    	}    	
    	return result;
    }    
    
    /**
     * Errors are logged, using the message or the exception itself when the message is null, and
     * never rethrown, so callers get no signal of failure.
     */
    public void rebootVM(String vmname, String uuid){
    	
    	if(initialized == 0)
    		return; 
    	
    	VMPowerManager objPowerManager = new VMPowerManager();	

    	
    	try {
    		objPowerManager.VMPowerManagerInit(vmPropManager);
			objPowerManager.rebootVM(vmname, uuid);
		} catch (Exception e) {
			log.error(e.getMessage() == null ? e : e.getMessage());
		}
    	    	
    }
    
    /**
     * Same error handling as rebootVM: any exception during the guest shutdown request is logged
     * and swallowed.
     */
    public void shutdownVM(String vmname, String uuid){
    	
    	if(initialized == 0)
    		return; 
    	
    	VMPowerManager objPowerManager = new VMPowerManager();	

    	try {
    		objPowerManager.VMPowerManagerInit(vmPropManager);
			objPowerManager.shutdownVM(vmname, uuid);
		} catch (Exception e) {
			log.error(e.getMessage() == null ? e : e.getMessage());    		
		}
    	    	
    }
    
    /**
     * Mounts the tools image through VMPowerManager; exceptions are logged and swallowed.
     */
    public void mountVMwareToolsImage(String vmname, String uuid){

    	if(initialized == 0)
    		return; 
    	
    	VMPowerManager objPowerManager = new VMPowerManager();	

    	
    	try {
    		objPowerManager.VMPowerManagerInit(vmPropManager);
			objPowerManager.mountVMTools(vmname, uuid);
		} catch (Exception e) {
			log.error(e.getMessage() == null ? e : e.getMessage());
		}
    	    	
    }
    
    
 
    /**
     * Adds a NIC through ReconfigVM; the returned string is null before init, and
     * removeAllVirtualNics treats a null result from removeNicCard as a failure.
     */
    public String addNicCard(String vmname, String uuid, String esxHost, CAVirtualNICCard arcvirtualNic) throws Exception{

    	if(initialized == 0)
    		return null; 
    	
    	ReconfigVM objreconfigVM = new ReconfigVM();	
    	
		return objreconfigVM.addVirtualNic(vmPropManager, vmname, uuid, esxHost, arcvirtualNic);    	
    }    
    
    public String removeNicCard(String vmname, String uuid, String esxHost, String nicLabel) throws Exception{

    	if(initialized == 0)
    		return null; 
    	
    	ReconfigVM objreconfigVM = new ReconfigVM();	    	
		return objreconfigVM.removeVirtualNic(vmPropManager, vmname, uuid, esxHost, nicLabel);    	    	
    }    
    
    /**
     * Adds a disk through ReconfigVM and returns its Disk_Info, or null before init.
     */
    public Disk_Info addVirtualDisk(String vmName, String uuid, String esxHost, CAVirtualDisk arcVirtualDisk) throws Exception{
    	
    	if(initialized == 0)
    		return null; 
    	
    	ReconfigVM objreconfigVM = new ReconfigVM();	
    	    	
		return objreconfigVM.addVirtualDisk(vmPropManager, vmName, uuid, esxHost ,arcVirtualDisk);
    }
    
    /**
     * Removes the disk at diskURL through ReconfigVM; null before init.
     */
    public String removeVirtualDisk(String vmname, String uuid, String diskURL) throws Exception{

    	if(initialized == 0)
    		return null; 
    	
    	ReconfigVM objreconfigVM = new ReconfigVM();	    	
		return objreconfigVM.removeVirtualDisk(vmPropManager, vmname, uuid, diskURL);    	    	
    }    
    
    
    /**
     * Detaches rather than removes the disk; ReconfigVM.detachVirtualDisk decides what happens to
     * the backing file.
     */
    public String detachVirtualDisk(String vmname, String uuid, String diskURL) throws Exception{

    	if(initialized == 0)
    		return null; 
    	
    	ReconfigVM objreconfigVM = new ReconfigVM();	    	
		return objreconfigVM.detachVirtualDisk(vmPropManager, vmname, uuid, diskURL);    	    	
    }        

    
    /**
     * Attaches an existing disk file to a controller of the given type on the VM.
     */
    public String attachVirtualDisk(String vmname, String uuid, String diskURL, String controllerType, String esxHost) throws Exception{

    	if(initialized == 0)
    		return null; 
    	
    	ReconfigVM objreconfigVM = new ReconfigVM();	    	
		return objreconfigVM.attachVirtualDisk(vmPropManager, vmname, uuid, diskURL, controllerType, esxHost);    	    	
    }    
    
    /**
     * Changes the CPU count through ReconfigVM.reconfigVMCPU; null before init.
     */
    public String reconfigVMCPUCount(String vmname, String uuid, int cpuCount) throws Exception{

    	if(initialized == 0)
    		return null; 
    	
    	ReconfigVM objreconfigVM = new ReconfigVM();	    	
		return objreconfigVM.reconfigVMCPU(vmPropManager, vmname, uuid, cpuCount);    	    	
    }          
    
    
    /**
     * Changes the memory size, given in MB, through ReconfigVM.reconfigVMMem.
     */
    public String reconfigVMMemory(String vmname, String uuid, long meminMB) throws Exception{

    	if(initialized == 0)
    		return null; 
    	
    	ReconfigVM objreconfigVM = new ReconfigVM();	    	
		return objreconfigVM.reconfigVMMem(vmPropManager, vmname, uuid, meminMB);    	    	
    }    
    
    
    
    
    
    /**
     * The browse-manager methods that follow skip the init check; each gets a browse manager for
     * the shared property manager and returns null, 0 or false when none is available.
     */
    public ArrayList<ESXNode> getESXNodeList() throws Exception{

    	Vim25BrowseManager vim25BrowseMgr = Vim25BrowseManager.getVim25BrowseMgrObj(vmPropManager);
    	
    	if(vim25BrowseMgr == null)
    		return null;
    	
    	return vim25BrowseMgr.getESXNodeList();    	
    }
  
    public ArrayList<String> getESXHostDataStoreList(ESXNode host) throws Exception{

    	
    	Vim25BrowseManager vim25BrowseMgr = Vim25BrowseManager.getVim25BrowseMgrObj(vmPropManager);
    	if(vim25BrowseMgr == null)
    		return null;
    	 
    	return vim25BrowseMgr.getESXHostDataStoreList(host);    	
    }
    
    public String getESXHostVersion(ESXNode host)  throws Exception{
    	    	
    	Vim25BrowseManager vim25BrowseMgr = Vim25BrowseManager.getVim25BrowseMgrObj(vmPropManager);
    	if(vim25BrowseMgr == null)
    		return null;

    	return vim25BrowseMgr.getESXHostVersion(host);    	
    }
    
    public int getDataStoreBlockSize(ESXNode host, String dataSotreName)  throws Exception{
    	
    	Vim25BrowseManager vim25BrowseMgr = Vim25BrowseManager.getVim25BrowseMgrObj(vmPropManager);
    	if(vim25BrowseMgr == null)
    		return 0;

    	return vim25BrowseMgr.getDataStoreBlockSize(host, dataSotreName);
    	
    }
    
    public int getDataStoreVMFSVersion(ESXNode host, String dataSotreName) throws Exception{
    	Vim25BrowseManager vim25BrowseMgr = Vim25BrowseManager.getVim25BrowseMgrObj(vmPropManager);
    	if(vim25BrowseMgr == null)
    		return 0;

    	return vim25BrowseMgr.getDataStoreVMFSVersion(host, dataSotreName);
    }

    public ArrayList<VM_Info> getVMNames(ESXNode host, boolean getAll) throws Exception{ 	
    	    	
    	Vim25BrowseManager vim25BrowseMgr = Vim25BrowseManager.getVim25BrowseMgrObj(vmPropManager);
    	if(vim25BrowseMgr == null)
    		return null;

    	// getVMNames passes getAll with false, getVMNamesforEdge passes false and true, and
    	// getWindowsVMNames passes true and true to BrowseVMs.
    	return vim25BrowseMgr.BrowseVMs(host, getAll, false);    	
    }

    public ArrayList<VM_Info> getVMNamesforEdge(ESXNode host) throws Exception{
    	    	
    	Vim25BrowseManager vim25BrowseMgr = Vim25BrowseManager.getVim25BrowseMgrObj(vmPropManager);
    	if(vim25BrowseMgr == null)
    		return null;

    	return vim25BrowseMgr.BrowseVMs(host, false, true);    	
    }
    
    public ArrayList<VM_Info> getWindowsVMNames(ESXNode host) throws Exception{
    	
    	Vim25BrowseManager vim25BrowseMgr = Vim25BrowseManager.getVim25BrowseMgrObj(vmPropManager);
    	
    	if(vim25BrowseMgr == null)
    		return null;

    	return vim25BrowseMgr.BrowseVMs(host, true, true);
    	
    }
    
    public ArrayList<VM_Info> getnonVCMVMNames(ESXNode host) throws Exception{
    	
    	Vim25BrowseManager vim25BrowseMgr = Vim25BrowseManager.getVim25BrowseMgrObj(vmPropManager);
    	if(vim25BrowseMgr == null)
    		return null;

    	return vim25BrowseMgr.getnonVCMVMNames(host);
    	
    }
    
    public ArrayList<String> getVirtualNetworkList(ESXNode host) throws Exception{
    	Vim25BrowseManager vim25BrowseMgr = Vim25BrowseManager.getVim25BrowseMgrObj(vmPropManager);
    	if(vim25BrowseMgr == null)
    		return null;

    	return vim25BrowseMgr.getVirtualNetworkList(host);
    }
    
    /**
     * Returns the same four adapter type names for any host without contacting the server.
     */
    public ArrayList<String> getVirtualNetworkAdapterList(ESXNode host) throws Exception{
    	ArrayList<String> nwAdapter = new ArrayList<String>();
    	
    	nwAdapter.add("E1000");
    	nwAdapter.add("Flexible");
    	nwAdapter.add("VMXNET2");
    	nwAdapter.add("VMXNET3");
    	
    	return nwAdapter;
    }


    /**
     * Returns VMwareServerType.errorFault before init instead of null.
     */
    public VMwareServerType getVMwareServerType() throws Exception{
    	if(initialized == 0)
    		return VMwareServerType.errorFault; 
    	
    	return vmPropManager.getVmwareServerType();
    }
    
    public String GetESXServerVersion() throws Exception{
    	if(initialized == 0)
    		return null; 
    	
    	return vmPropManager.GetESXServerVersion();    	
    }

    /**
     * Maps from VMcreate.listVMSnapshots; null before init.
     */
    public Map <String, String> listVMSnapShots(String vmname, String vmUUID) throws Exception{

    	if(initialized == 0)
    		return null; 
    	
		VMcreate objCreateVM = new VMcreate();	
    	return objCreateVM.listVMSnapshots(vmPropManager, vmname, vmUUID);    	    	
    }
    
    /**
     * As listVMSnapShots, but built by listVMSnapshotswithGUID.
     */
    public Map <String, String> listVMSnapShotswithGUID(String vmname, String vmUUID) throws Exception{

    	if(initialized == 0)
    		return null; 
    	
		VMcreate objCreateVM = new VMcreate();	
    	return objCreateVM.listVMSnapshotswithGUID(vmPropManager, vmname, vmUUID);    	    	
    }
    
    
    
    /**
     * Returns 1 when a VirtualMachine with this name is found through getDecendentMoRef called
     * with a null starting reference, and 2 otherwise. It does not check init.
     */
    public int isVMnameUsed(String VmName) throws Exception{
    	
		boolean foundVMName = false;
		ManagedObjectReference vmMor = vmPropManager.getDecendentMoRef(null, "VirtualMachine", VmName);
		if (vmMor != null) {
			log.debug("Found VM with name " + VmName);
			foundVMName = true;
		} else {
			log.debug("VM name " + VmName + " not used so far");
		}
		if (foundVMName) {
			return 1;
		} else {
			return 2;
		}
    }
    
    /**
     * Returns true before init, the same answer as for a VM that has snapshots, and throws when no
     * VM matches the UUID and name.
     */
    public boolean VMHasSnapshot(String vmname, String vmUuid)throws Exception{
    	if(initialized == 0)
    		return true;

    	ManagedObjectReference vmMor = null;
    	vmMor = vmPropManager.findVMInstUuid_vmname(vmUuid, vmname);
    	if(vmMor == null){
    		log.error("Error: unable to find VM with " + vmname);
			throw new Exception("unable to get Vm  mor for VM.");
    	}
   
    	SnapshotManager objSnapshotManger = new SnapshotManager();
    	if(objSnapshotManger == null){
    		log.debug("objSnapshotManger is null");
    		return true;
    	}
    	objSnapshotManger.snapshotManagerInit(vmPropManager);	    	
    	if(objSnapshotManger.hasSnapshot(vmMor)){
    		log.debug("VM has atleast one snapshot. Returning true");
    		return true;
    	}else{
    		log.debug("VM doesnt have snapshot. Returning false");
    		return false;
    	}    	
    }
    
    /**
     * Decides the backup type and makes sure changed block tracking is on. Returns 2 for a full
     * disk backup, 1 for a used block backup and 0 when the state is unknown or reconfiguration
     * fails. CheckForFullDiskKey results 2 and 3 both map to 2.
     */
    public int CheckAndEnableCBT(String vmname, String vmUuid) throws Exception{
		int ret = 0;

    	if(initialized == 0)
    		return 0;

    	ManagedObjectReference vmMor = null;
    	vmMor = vmPropManager.findVMInstUuid_vmname(vmUuid, vmname);
    	if(vmMor == null){
    		log.error("Error: unable to find VM with " + vmname);
			throw new Exception("unable to get Vm  mor for VM.");
    	}
    	

		// A missing property is treated the same as tracking being off.
		Boolean CBTenabled = (Boolean) vmPropManager.getDynamicProperty(vmMor, "config.changeTrackingEnabled");
		if(CBTenabled != null && CBTenabled == true){
			log.debug("CBT is aleady enabled. Returning true");

		// With tracking already on, the registry value is only read, never created, and the mapped
		// result is returned without reconfiguring the VM.
		int iRet = CheckForFullDiskKey(vmname, vmUuid, false);
		if(iRet == 2){
			log.debug("Full disk backup key has been created and set.");
			ret = 2;
		}else if(iRet == 3){
			log.debug("Full disk backup key vaule has been set. Take full disk backup.");
			ret = 2;
		}else if(iRet == 1){
			log.debug("Full disk backup key was reset by user hence we need to take only used block backup.");
			ret = 1;
		}else{
			log.debug("Unable to determine the state of the full disk backup key.");
			ret = 0;					
		}
    		return ret;
    	}
    	
		SnapshotManager objSnapshotManger = new SnapshotManager();
		if (objSnapshotManger == null) {
			log.debug("objSnapshotManger is null");
			return 0;
		}
		objSnapshotManger.snapshotManagerInit(vmPropManager);

		// A VM with snapshots gets the registry value created or set to "1", so it yields 2 unless
		// reading or writing the value throws.
		if (objSnapshotManger.hasSnapshot(vmMor)) {
			log.debug("VM has atleast one snapshot. Attempting to set CBT and a full disk backup will be taken.");
			int iRet = CheckForFullDiskKey(vmname, vmUuid, true);
			if(iRet == 2){
				log.debug("Full disk backup key has been created and set.");
				ret = 2;
			}else if(iRet == 3){
				log.debug("Full disk backup key vaule has been set. Take full disk backup.");
				ret = 2;
			}else if(iRet == 1){
				log.debug("Full disk backup key was reset by user hence we need to take only used block backup.");
				ret = 1;
			}else{
				log.debug("Unable to determine the state of the full disk backup key.");
				ret = 0;					
			}
		} else {
			log.debug("VM has no snapshot. Trying to enable CBT");
			
			// Without snapshots the value is only read; there is no fallback branch here, so a
			// result of 0 leaves ret at 0 and tracking stays off.
			int iRet = CheckForFullDiskKey(vmname, vmUuid, false);
			if(iRet == 2){
				log.debug("Full disk backup key has been created and set.");
				ret = 2;
			}else if(iRet == 3){
				log.debug("Full disk backup key vaule has been set. Take full disk backup.");
				ret = 2;
			}else if(iRet == 1){
				log.debug("Full disk backup key was reset by user hence we need to take only used block backup.");
				ret = 1;
			}
		}
		
		// Tracking is enabled only when a backup type was decided; a failed reconfiguration turns
		// the result into 0.
		if(ret == 2 || ret == 1){
			ReconfigVM objReconfigVM = new ReconfigVM();
	    	if(objReconfigVM == null){
	    		log.debug("objReconfigVM is null");
	    		return 0;
	    	}

	    	objReconfigVM.VMreconfigInit(vmPropManager);
	    	
	    	boolean result = objReconfigVM.enableChangeTracking(vmMor);
	    	
	    	if(result){	
	    		log.debug("Virtual Machine " + vmname + " reconfigured successfuly.");
	    	}else{
	    		log.error("Error: Virtual Machine " + vmname + " reconfiguration failed.");
	    		ret = 0;
	    	}	    	
			return ret;    	
			
		}
		return	ret;
    }
    
	/*
	 * Returns 0 if the state is unknown, 1 for a used block backup,
	 * 2 if the full disk backup value was just set and 3 if it was already set.
	 */
	public int CheckForFullDiskKey(String vmName, String instaceUUID, boolean bCreate) {
		// Stays 0 only when an exception is thrown before a branch below sets it.
		int iRet = 0;
		RegUtils registry = new RegUtils();
		int handle = 0;
		String fullDiskBackup = "";
		String vmKey = VMInstanceKey + instaceUUID;
    	try {
    		// The per-VM key is created only when bCreate is true; otherwise a missing key leaves
    		// the value unread and is handled as unset.
    		handle = registry.openKey(vmKey);
    		if(handle == 0 && bCreate){
    			handle = registry.createKey(vmKey);
    		}
    		if(handle != 0){
    			fullDiskBackup = registry.getValue(handle, "full disk backupForFullBackup");
    		}
    		
    		
    		// Unset value: with bCreate it is written as "1" and 2 is returned, otherwise 1 is
    		// returned and nothing is written.
    		if(fullDiskBackup == null || fullDiskBackup.length() == 0){
    			if(bCreate){
        			registry.setValue(handle, "full disk backupForFullBackup", "1");
        			iRet = 2;
    			}else{
    				iRet = 1;
    			}    			   			
    		}else{
    			// A stored "0" is handled like an unset value: overwritten with "1" and 2 when
    			// bCreate is true, 1 otherwise.
    			if(fullDiskBackup.equalsIgnoreCase("0")){
    				if(bCreate){
    					registry.setValue(handle, "full disk backupForFullBackup", "1");
    					iRet = 2;
    				}else{
    					log.error("User has reset this value. Hence we take used block backup only.");
    					iRet = 1;
    				}    				
    			}else{
    				// Any other non-empty value, such as "1", returns 3 without changing the
    				// registry.
    				log.error("We are going to take a full disk backup.");
    				iRet = 3;
    			}
    		}
    		
    		// The key is closed only when it was opened or created; an exception before this line
    		// skips the close.
    		if(handle != 0){
    			registry.closeKey(handle);	
    		}
    	} catch (Exception e) {
    		// Exceptions are logged and the method returns whatever iRet held when it was thrown.
    		log.error(e.getMessage() == null ? e : e.getMessage());
    	}
    	
		return iRet;
	}
    
	

	/**
	 * Removes the per-VM full-disk-backup value if it exists; the key itself stays. The return
	 * value is 0 on every path, whether or not anything was deleted.
	 */
	public int DeleteFullDiskKey(String vmName, String instaceUUID) {
		int iRet = 0;
		RegUtils registry = new RegUtils();
		int handle = 0;
		String fullDiskBackup = "";
		String vmKey = VMInstanceKey + instaceUUID;
    	try {
    		handle = registry.openKey(vmKey);
    		if(handle != 0){
    			fullDiskBackup = registry.getValue(handle, "full disk backupForFullBackup");
    		}
    		// Deletion is attempted only for a non-empty value, so an unopened key causes no
    		// registry write.
    		if(fullDiskBackup != null && fullDiskBackup.length() != 0){
    			registry.deleteValue(handle, "full disk backupForFullBackup");
    		}
    		if(handle != 0){
    			registry.closeKey(handle);	
    		}

    	} catch (Exception e) {
    		log.error(e.getMessage() == null ? e : e.getMessage());    		
    	}
    	
		return iRet;
	}
    
    /**
     * Removes the snapshot at snapshotUrl through SnapshotManager; false before init.
     */
    public boolean removeSnapshot(String vmname, String vmUuid, String snapshotUrl) throws Exception{

    	if(initialized == 0)
    		return false;
    	
    	SnapshotManager objSnapshotManger = new SnapshotManager();    	
    	
		objSnapshotManger.snapshotManagerInit(vmPropManager);    	
		return objSnapshotManger.removeSnapshot(vmname, vmUuid, snapshotUrl);
    	        
    }
    

    /**
     * Deletes the named configuration file for the VM through a FileManager bound to the
     * connection; false before init.
     */
    public boolean deleteVMConfig(String vmName, String vmUUID, String configFile) throws Exception{
    	
    	if(initialized == 0)
    		return false;
   
    	FileManager objFileMgr = new FileManager();
    	objFileMgr.FileManagerInit(vmPropManager);
    	
    		return objFileMgr.deleteVMConfig(vmName, vmUUID, configFile);
    }
    
    /**
     * Copies a configuration file from the VM to localFile; the InputStream overload below returns
     * the content instead.
     */
    public boolean getVMConfig(String vmName, String vmUUID, String remoteFileName, String localFile) throws Exception{
		
    	if(initialized == 0)
			return false;

		FileManager objFileMgr = new FileManager();
		objFileMgr.FileManagerInit(vmPropManager);
		
    	return objFileMgr.getVMConfig(vmName, vmUUID, remoteFileName, localFile);    		
     	    			
	}
    
    public InputStream getVMConfig(String vmName, String vmUUID, String remoteFile) throws Exception{
		
    	if(initialized == 0)
			return null;

		FileManager objFileMgr = new FileManager();
		objFileMgr.FileManagerInit(vmPropManager);
		
    	return objFileMgr.getVMConfig(vmName, vmUUID, remoteFile);    		
    	    			
	}
    
    
	public boolean putVMConfig(String vmName, String vmUUID, String remoteFileName, InputStream localFile) throws Exception{

		if(initialized == 0)
			return false;

		// Remote names longer than 127 characters are refused before any transfer; a name of
		// exactly 127 is accepted.
		if(remoteFileName.length() > 127){
			log.error("File name cannot exceed 127 characters.");
			return false;
		}
		
		FileManager objFileMgr = new FileManager();
		objFileMgr.FileManagerInit(vmPropManager);
		
    	return objFileMgr.putVMConfig(vmName, vmUUID, remoteFileName, localFile);    		
     	 		
	}
    
    
    /**
     * Same length limit as the stream overload, but the content comes from the local file path.
     */
    public boolean putVMConfig(String vmName, String vmUUID, String remoteFileName, String localFile) throws Exception {

    	if(initialized == 0)
			return false;

		if(remoteFileName.length() > 127){
			log.error("File name cannot exceed 127 characters.");
			return false;
		}
    	
		FileManager objFileMgr = new FileManager();
		objFileMgr.FileManagerInit(vmPropManager);
		
    	return objFileMgr.putVMConfig(vmName, vmUUID, remoteFileName, localFile);    		
	}
 
    /**
     * Downloads the manifest file for the snapshot at snapURL into localPath through FileManager.
     */
    public boolean getVMManifestFile(String vmName, String vmUUID, String snapURL, String localPath) throws Exception{
    	
    	if(initialized == 0)
			return false;
    	
		FileManager objFileMgr = new FileManager();
		objFileMgr.FileManagerInit(vmPropManager);
		
    	return objFileMgr.getVMManifestFile(vmName, vmUUID, snapURL, localPath);    	
    } 
    
    /**
     * Returns the string from FileManager.getVMNVRamFile, or null before init.
     */
    public String getVMNVRAMFile(String vmName, String vmUUID, String localPath) throws Exception{
    	
    	if(initialized == 0)
			return null;
    	
		FileManager objFileMgr = new FileManager();
		objFileMgr.FileManagerInit(vmPropManager);
		
    	return objFileMgr.getVMNVRamFile(vmName, vmUUID, localPath);    	
    }
    
    /**
     * Unlike getsnapDiskInfo, the list is returned in the order SnapshotManager gives; any
     * exception becomes null even though the method declares throws.
     */
    public ArrayList<AdrDisk_Info> getADRDiskInfo(String vmName, String vmUUID, String snapshotURL)throws Exception{
    	
    	if(initialized == 0)
    		return null;
    	    	
		try {
	    	SnapshotManager objSnapMgr = new SnapshotManager();
	    	
	    	objSnapMgr.snapshotManagerInit(vmPropManager);
	    	return objSnapMgr.getSnapshotADRDisksInfo(vmName, vmUUID, snapshotURL);
		} catch (Exception e) {
				log.error("Unable to get the disk info for the give snapshot.");
				return null;
		}	

    	
    }
    
	/**
	 * Returns the parent of the named snapshot as found by VMcreate.getParentSnapshot; null before
	 * init.
	 */
	public String getParentSnapshot(String vmname, String vmUUID, String snapshotName)throws Exception{
    	if(initialized == 0)
    		return null;

		VMcreate objCreateVM = new VMcreate();	
		return objCreateVM.getParentSnapshot(vmPropManager, vmname, vmUUID, snapshotName);	  
	}

    
	/**
	 * Uploads nvramFile as the VM's NVRAM through FileManager; false before init.
	 */
	public boolean setVMNVRAMFile(String vmName, String vmUUID, String nvramFile) throws Exception{
		
    	if(initialized == 0)
			return false;	

		FileManager objFileMgr = new FileManager();
		objFileMgr.FileManagerInit(vmPropManager);
		
    	return objFileMgr.setVMNVRamFile(vmName, vmUUID, nvramFile);    		
     	 	

	}
	
	/**
	 * Uses findUniqueVMByInstUuid_vmname rather than the lookup the other methods use, so the
	 * answer is true only when that lookup returns a VM.
	 */
	public boolean isVMExistWithUuidVMname(String vmuuid, String vmname) throws Exception{
		boolean retVal = false;
		
		if(initialized == 0)
    		return false;
		
		ManagedObjectReference vmMor = vmPropManager.findUniqueVMByInstUuid_vmname(vmuuid, vmname);
    	
    	if( vmMor != null){
    		retVal = true;
    	}
		
		return retVal;	

	}
	
	/**
	 * Looks the VM up by instance UUID alone, passing a null name, and reads its "name" property;
	 * null when uninitialised or not found.
	 */
	public String getVMNameFromInstUUID(String instanceUUID)throws Exception{
		
		String vmName = null;

		if(initialized == 0)
    		return null;
		
		ManagedObjectReference vmMor = vmPropManager.findUniqueVMByInstUuid_vmname(instanceUUID, null);
    	
    	if( vmMor != null){
    		vmName = vmPropManager.getProp(vmMor, "name");    		
    	}

		return vmName;
    	
	}

    /**
     * Returns the VM version string found by the property manager for the UUID and name.
     */
    public String getVMVersion(String vmname, String vmUuid) throws Exception{
		
		if(initialized == 0)
    		return null;
    	
		return vmPropManager.findVMVersion(vmUuid, vmname);
    	
    }
    
	public Host_Info getHostInfo(ESXNode host) throws Exception{
		   
		Vim25BrowseManager vim25BrowseMgr = Vim25BrowseManager.getVim25BrowseMgrObj(vmPropManager);
		if(vim25BrowseMgr == null)
			return null;
    	
		return vim25BrowseMgr.getPhysicalHostInfo(host);    	
	}
	
	
	/**
	 * Removes every NIC from the VM. Throws when no VM matches, including when the lookup itself
	 * throws, since that exception is swallowed and leaves vmMor null.
	 */
	public List<String> removeAllVirtualNics(String vmname, String vmuuid, String esxHost) throws Exception{
    	
    	if(initialized == 0){ 
    		return null; 
    	}

    	ManagedObjectReference vmMor = null;
    	try{			
    		vmMor = vmPropManager.findVMInstUuid_vmname(vmuuid, vmname);
    	} catch (Exception e){
    		// a failed lookup is reported by the null check below
    	}
    	if(vmMor == null){
    		log.error("Error: unable to find VM morfID for vm " + vmname);
    		throw new Exception("unable to get Vm  mor for VM.");
    	}
		List<String> labels = null;

    	boolean deleteAll = false;
    	
    	// Reads the NIC labels again after each round of removals and stops only when the VM
    	// reports none. The returned list is therefore null or empty. A failure while reading
    	// labels is rethrown as an Exception without a message; a removal that fails throws.
    	while(deleteAll == false){
    		try {
    			labels = vmPropManager.getVirtualNicLabels(vmMor);
    			if(labels == null || labels.size() == 0){
    				deleteAll = true;
    			}
    		} catch (Exception e) {
    			throw new Exception();    		
    		}
    		
    		if(labels != null){
    			for(String label: labels){
    				if(removeNicCard(vmname, vmuuid, esxHost, label) == null){
    					throw new Exception("unable to remove NIC " + label + " from VM " + vmname);
    				}
    			}
    		}
    	}

    	return labels;
	}
    
    
    /**
     * Returns the URL of the snapshot whose description matches snapDescr; the VM lookup result is
     * passed on without a null check.
     */
    public String getTargetSnapURL(String vmName, String vmUUID, String snapDescr) throws Exception{
    	
		SnapshotManager objSnapshotManger = new SnapshotManager();    	
		if (initialized == 0)
			return null;

		objSnapshotManger.snapshotManagerInit(vmPropManager);

		ManagedObjectReference vmMor = vmPropManager.findVMInstUuid_vmname(vmUUID, vmName);

		return objSnapshotManger.getVMSnapURLFromDescription(vmMor, snapDescr);
	}
    
	/**
	 * Returns storage details for the named storages on the host through the browse manager,
	 * without an init check.
	 */
	public VMwareStorage[] getVMwareStorages(ESXNode host, String[] storageNames) throws Exception{
		   
		Vim25BrowseManager vim25BrowseMgr = Vim25BrowseManager.getVim25BrowseMgrObj(vmPropManager);
    	if(vim25BrowseMgr == null)
    		return null;

    	return vim25BrowseMgr.getVMwareStorages(host, storageNames);    	
	}
	
	public VMwareStorage[] getVMwareStoragesPerVM(ESXNode host, String vmuuid, String vmname) throws Exception{
		   
		Vim25BrowseManager vim25BrowseMgr = Vim25BrowseManager.getVim25BrowseMgrObj(vmPropManager);
    	if(vim25BrowseMgr == null)
    		return null;

    	return vim25BrowseMgr.getVMwareStoragesPerVM(host, vmuuid, vmname);    	
	}
	
	/**
	 * Deletes the VM's change tracking files through the browse manager; does nothing when no
	 * browse manager is available.
	 */
	public void delCTKFileForVM(ESXNode host, String vmuuid, String vmname) throws Exception{
		   
		Vim25BrowseManager vim25BrowseMgr = Vim25BrowseManager.getVim25BrowseMgrObj(vmPropManager);
    	if(vim25BrowseMgr == null)
    		return;

    	vim25BrowseMgr.delCTKFileForVM(host, vmuuid, vmname);    	
	}
	
	/**
	 * Removes every snapshot of the VM through SnapshotManager; false before init.
	 */
	public boolean removeAllSnapshots(String vmname, String vmUuid) throws Exception{
		SnapshotManager objSnapshotManger = new SnapshotManager();
		
		if (initialized == 0)
			return false;
		
		objSnapshotManger.snapshotManagerInit(vmPropManager);
		
		return objSnapshotManger.removeAllSnapshots(vmname, vmUuid);
	}
	
	/**
	 * Returns the current snapshot only while the VM is powered on; any other power state returns
	 * null. Throws when no VM matches.
	 */
	public String getCurrentSnapshot(String vmname, String optVmUUID) throws Exception
	{
		SnapshotManager objSnapshotManger = new SnapshotManager();

		if (initialized == 0)
			return null;

		objSnapshotManger.snapshotManagerInit(vmPropManager);
		
		ManagedObjectReference vmMor = vmPropManager.findVMInstUuid_vmname(optVmUUID, vmname);

		if (vmMor == null)
		{
			throw new Exception("unable to get Vm  mor for VM.");
		}

		powerState pState = vmPropManager.getVMPowerState(vmMor);

		if (pState == powerState.poweredOn)
		{
			return objSnapshotManger.getCurrentSnapshot(vmname, optVmUUID);
		}
		return null;
	}
	
	/**
	 * Same as getCurrentSnapshot but without the power-state check, so a powered-off VM still
	 * reports its current snapshot.
	 */
	public String getCurrentSnapshotforVCM(String vmname, String optVmUUID) throws Exception
	{
		SnapshotManager objSnapshotManger = new SnapshotManager();
		
		if (initialized == 0)
			return null;
		
		objSnapshotManger.snapshotManagerInit(vmPropManager);

		ManagedObjectReference vmMor = vmPropManager.findVMInstUuid_vmname(optVmUUID, vmname);

		if (vmMor == null)
		{
			throw new Exception("unable to get Vm  mor for VM.");
		}
		return objSnapshotManger.getCurrentSnapshot(vmname, optVmUUID);
	}

  

    /**
     * Connects through the factory and reads host information for the first host found; errors are
     * only logged.
     */
    public static void main(String[] args)
    {
    	try
		{	
    		// server, user, password, protocol and port from the arguments when given
    		String[] connArgs = args.length >= 5 ? args : new String[] {"203.0.113.10", "root", "<password>", "https", "0"};
    		// Uses the command-line arguments when at least five are given, otherwise built-in
    		// defaults; the fifth value is parsed as the port.
    		CAVirtualInfrastructureManager vmwareOBJ = CAVMwareInfrastructureManagerFactory.getCAVMwareVirtualInfrastructureManager(connArgs[0], connArgs[1], connArgs[2], connArgs[3], true, Long.parseLong(connArgs[4]));
    		
    		ArrayList<ESXNode> nodeList = vmwareOBJ.getESXNodeList();
    		vmwareOBJ.getHostInfo(nodeList.get(0));
		} 
		catch (Exception e) 
		{
			log.error(e.getMessage() == null ? e : e.getMessage());
		}
    }


	/**
	 * Asks the browse manager whether the VM passes checkifVCMvm; false when no browse manager is
	 * available.
	 */
	@Override
	public boolean isvmVCM(String vmname, String optUUID) throws Exception{
		   
		Vim25BrowseManager vim25BrowseMgr = Vim25BrowseManager.getVim25BrowseMgrObj(vmPropManager);
    	if(vim25BrowseMgr == null)
    		return false;

    	return vim25BrowseMgr.checkifVCMvm(vmname, optUUID);    	
	}

	/**
	 * Returns the host's resource pools from the browse manager; null when none is available.
	 */
	@Override
	public ArrayList<ResPool_Info> getresPool(ESXNode node) throws Exception{
		   
		Vim25BrowseManager vim25BrowseMgr = Vim25BrowseManager.getVim25BrowseMgrObj(vmPropManager);
    	if(vim25BrowseMgr == null)
    		return null;

    	return vim25BrowseMgr.getresPools(node);    	
	}	
	
	@Override
	public boolean checkResPool(ESXNode node, String resPoolRef) throws Exception {
		   
		Vim25BrowseManager vim25BrowseMgr = Vim25BrowseManager.getVim25BrowseMgrObj(vmPropManager);
    	if(vim25BrowseMgr == null)
    		return false;

    	return vim25BrowseMgr.checkresPool(node, resPoolRef);    	
	}
 
	/**
	 * True exactly when getVMInfoByIP finds a VM.
	 */
	@Override
	public boolean getVMByIP(ArrayList<String> vmIPDAddress, String esxHost, String dcName) throws Exception {
		if(getVMInfoByIP(vmIPDAddress, esxHost, dcName) != null)
			return true;
		else
			return false;
	}
	
	/**
	 * Browses all VMs on the host and returns the first match. Addresses are tried in the order
	 * given, so the first address with any match decides: for addresses [A, B], a VM with address
	 * A wins over an earlier-listed VM with address B. Matching ignores case; null when nothing
	 * matches.
	 */
	@Override
	public VM_Info getVMInfoByIP(ArrayList<String> vmIPDAddress, String esxHost, String dcName) throws Exception {
		
		ESXNode esxNode = new ESXNode();
		ArrayList<VM_Info> vmInf;

		esxNode.setEsxName(esxHost);
		esxNode.setDataCenter(dcName);
		vmInf = getVMNames(esxNode, true);

		for(int j = 0; j < vmIPDAddress.size(); j++){
			for(int i = 0; i<vmInf.size(); i++){
				VM_Info vm_Info = vmInf.get(i);
				if(vm_Info.getVMIP().equalsIgnoreCase(vmIPDAddress.get(j))){
					return vm_Info;
				}
			}
		}
		
		return null;
	}
	
	/**
	 * The event-logging methods find the VM by UUID and name and post the event on it; they do
	 * nothing before init and throw when no VM matches.
	 */
	@Override
	public void logVCMStarted(String vmName, String vmUUID) throws Exception {
		EventManager evntMgr = new EventManager();	
		ManagedObjectReference vmMor = null;

		if(initialized == 0)
    		return;    	
    	
		evntMgr.EventManagerInit(vmPropManager);
		vmMor = vmPropManager.findVMInstUuid_vmname(vmUUID, vmName);
		if(vmMor == null){
			throw new Exception("unable to get Vm  mor for VM.");
		}	        		
		
		evntMgr.LogVCMStarted(vmMor, vmName);
	}
	
	@Override
	public void logVCMCancelled(String vmName, String vmUUID) throws Exception {
		EventManager evntMgr = new EventManager();	
		ManagedObjectReference vmMor = null;

		if(initialized == 0)
    		return;    	
    	
		evntMgr.EventManagerInit(vmPropManager);
		vmMor = vmPropManager.findVMInstUuid_vmname(vmUUID, vmName);
		if(vmMor == null){
			throw new Exception("unable to get Vm  mor for VM.");
		}	        		
		
		evntMgr.LogVCMCancelled(vmMor, vmName);
	}
	
	
	@Override
	public void logVCMFailed(String vmName, String vmUUID) throws Exception {
		EventManager evntMgr = new EventManager();	
		ManagedObjectReference vmMor = null;

		if(initialized == 0)
    		return;    	
    	
		evntMgr.EventManagerInit(vmPropManager);
		vmMor = vmPropManager.findVMInstUuid_vmname(vmUUID, vmName);
		if(vmMor == null){
			throw new Exception("unable to get Vm  mor for VM.");
		}	        		
		
		evntMgr.LogVCMFailed(vmMor, vmName);
	}
	
	@Override
	public void logVCMCompleted(String vmName, String vmUUID) throws Exception {
		EventManager evntMgr = new EventManager();	
		ManagedObjectReference vmMor = null;

		if(initialized == 0)
    		return;    	
    	
		evntMgr.EventManagerInit(vmPropManager);
		vmMor = vmPropManager.findVMInstUuid_vmname(vmUUID, vmName);
		if(vmMor == null){
			throw new Exception("unable to get Vm  mor for VM.");
		}	        		
		
		evntMgr.LogVCMCompleted(vmMor, vmName);
	}
	
	/**
	 * With both name and UUID null the event is posted on the root folder instead of a VM; if only
	 * one of them is null a VM lookup is still attempted.
	 */
	@Override
	public void logUserEvent(String vmName, String vmUUID, String evntMessage) throws Exception {
		EventManager evntMgr = new EventManager();	
		ManagedObjectReference vmMor = null;

		if(initialized == 0)
    		return;    	
    	
		evntMgr.EventManagerInit(vmPropManager);
		
		if(vmName == null && vmUUID == null){
			ManagedObjectReference rootFldr = vmPropManager.getRootFolder();
			
			evntMgr.LogUserEvent(rootFldr, evntMessage);			
		}else{
			vmMor = vmPropManager.findVMInstUuid_vmname(vmUUID, vmName);
			if(vmMor == null){
				throw new Exception("unable to get Vm  mor for VM.");
			}	        		
			
			evntMgr.LogUserEvent(vmMor, evntMessage);
		}		
	}
	
	/**
	 * Returns the VM_Info for the VM; throws when no VM matches and returns null before init.
	 */
	@Override
	public VM_Info getVMInfo(String vmName, String vmUUID) throws Exception{
		
		if(initialized == 0)
			return null;
		
		ManagedObjectReference vmMor = vmPropManager.findVMInstUuid_vmname(vmUUID, vmName);
		
		if(vmMor == null){
			throw new Exception("unable to get Vm  mor for VM.");
		}
		
		return vmPropManager.getVMInfo(vmMor);
		
	}

	/**
	 * Returns the tools status code from getVMToolsInfo, or 0 before init.
	 */
	public int checkVMToolsVersion(String vmname, String vmUuid) throws Exception{
		if(initialized == 0)
			return 0;

		ManagedObjectReference vmMor = vmPropManager.findVMInstUuid_vmname(vmUuid, vmname);

		if(vmMor == null){
			throw new Exception("unable to get Vm  mor for VM.");
		}	        

		return vmPropManager.getVMToolsInfo(vmMor);
	}

	/**
	 * Stores the new monitor before starting it so stopVMMonitorThread can reach it;
	 * startMonitoring is set just before monitorVMHB is called.
	 */
	public void monitorVMHealth() throws Exception{

		if(initialized == 0){
			return;
		}

		vmMonitor = new VMEventsMonitor();
		vmMonitor.VMEventsMonitorInit(vmPropManager);

		startMonitoring = true;
		vmMonitor.monitorVMHB();
	}
	
	/**
	 * Safe to call before monitoring starts; it does nothing when no monitor exists.
	 */
	public void stopVMMonitorThread(){
		if(vmMonitor != null){
			vmMonitor.terminateMonitoring();
		}
	}

	/**
	 * Returns -1 before init, otherwise the code from LicenseManager.initialize for the given
	 * host.
	 */
	public int CheckESXLicense(ESXNode esx) throws Exception{
   	
		if(initialized == 0)
			return -1;

		LicenseManager objLicManager = new LicenseManager();
		objLicManager.LicenseManagerInit(vmPropManager);
		return objLicManager.initialize(esx);

	}
	
	/**
	 * Changes the VM's instance UUID from currInstanceUUID to newInstUUID through ReconfigVM;
	 * false before init.
	 */
	public boolean setInstanceUUID(String vmName, String currInstanceUUID, String newInstUUID) throws Exception{
		
		if(initialized == 0)
			return false;

		ReconfigVM objreconfigVM = new ReconfigVM();	    	
		
		if(objreconfigVM == null){
    		log.debug("objReconfigVM is null");    		
    		return false;
    	}

		objreconfigVM.VMreconfigInit(vmPropManager);
		
		return objreconfigVM.setInstanceUUID(vmName, currInstanceUUID, newInstUUID);
		
	}
	
	
	/**
	 * Like CheckESXLicense but without a host argument, through initialize_esx.
	 */
	public int CheckESXLicenseforESX() throws Exception{
   	
		if(initialized == 0)
			return -1;

		LicenseManager objLicManager = new LicenseManager();
		objLicManager.LicenseManagerInit(vmPropManager);
		return objLicManager.initialize_esx();

	}
	

	/**
	 * Lists the VM's virtual disks straight from its live configuration, without an init check and
	 * in device order. Throws when no VM matches.
	 */
	@Override
	public ArrayList<Disk_Info> getDiskInfoForEdge(String vmName,
			String vmInstanceUUID) throws Exception {
		ManagedObjectReference vmMor = vmPropManager.findVMInstUuid_vmname(vmInstanceUUID, vmName);
		
		if (vmMor == null) {
			log.error("Error: unable to find VM morfID for vm " + vmName);
			throw new Exception("unable to get Vm  mor for VM.");
		}

		VirtualMachineConfigInfo vmConfig = (VirtualMachineConfigInfo) vmPropManager
				.getDynamicProperty(vmMor, "config");

		VirtualDevice[] deviceList = vmConfig.getHardware().getDevice();

		ArrayList<Disk_Info> diskInf = new ArrayList<Disk_Info>();
		VirtualDisk vDisk;
		for (int i = 0; i < vmConfig.getHardware().getDevice().length; i++) 
		{
			// A device counts as a disk when its backing's class name contains "VirtualDisk",
			// which covers both flat and raw mapping backings.
			if((deviceList[i].getBacking() != null) && 
				deviceList[i].getBacking().getClass().toString().contains("VirtualDisk"))
			{
				Disk_Info dInf = new Disk_Info();					
				dInf.setDiskDeviceKey(deviceList[i].getKey());
				vDisk = (VirtualDisk) deviceList[i];
				dInf.setSizeinKB(vDisk.getCapacityInKB());
				dInf.setDiskUnitNumber(deviceList[i].getUnitNumber());

				String datastoreType = vmPropManager.GetDatastoreTypeFromvDisk(vDisk);
				// A null datastore type is stored as an empty string.
				if (datastoreType != null) 
				{
					dInf.setDatastoreType(datastoreType);
				} 
				else 
				{
					dInf.setDatastoreType("");
				}

				// Raw device mappings record their compatibility mode and an empty change ID when
				// none is set; other disks are read as flat version 2 backings with an empty
				// compatibility mode.
				if (deviceList[i].getBacking().getClass().getCanonicalName().indexOf("VirtualDiskRawDiskMappingVer1BackingInfo") != -1) 
				{
					VirtualDiskRawDiskMappingVer1BackingInfo vBackInfo = (VirtualDiskRawDiskMappingVer1BackingInfo) deviceList[i].getBacking();
					dInf.setdiskURL(vBackInfo.getFileName());

					if (vBackInfo.getChangeId() != null) 
					{
						dInf.setchangeID(vBackInfo.getChangeId());
					} 
					else 
					{
						dInf.setchangeID("");
					}

					dInf.setUUID(vBackInfo.getUuid());
					dInf.setDiskMode(vBackInfo.getDiskMode());
					dInf.setDiskCompMode(vBackInfo.getCompatibilityMode());
				}
				else
				{
					VirtualDiskFlatVer2BackingInfo vBackInfo = (VirtualDiskFlatVer2BackingInfo) deviceList[i].getBacking();
					dInf.setdiskURL(vBackInfo.getFileName());
					dInf.setDiskDeviceKey(deviceList[i].getKey());
					dInf.setchangeID(vBackInfo.getChangeId());
					dInf.setUUID(vBackInfo.getUuid());
					dInf.setDiskMode(vBackInfo.getDiskMode());
					dInf.setDiskCompMode("");
				}
				
				diskInf.add(dInf);
			}
		}

		return diskInf;		
	}

	/**
	 * Returns true as soon as any SCSI controller of the four recognised types has a shared-bus
	 * setting other than "noSharing"; a controller with no setting counts as unshared. False when
	 * the configuration cannot be read.
	 */
	@Override
	public boolean CheckifVMHasSharedSCSI(String vmName, String vmUUId) throws Exception {
		boolean isSharedDevice = false;
 		VirtualDevice virtDevice;

		vmPropManager.findVMInstUuid_vmname(vmUUId, vmName);
		
		VirtualMachineConfigInfo vmConfigInfo = vmPropManager.getVMConfigInfo(vmName, vmUUId);
		
		if(vmConfigInfo == null){
			log.error("vmConfigInfo is NULL.");			
			return false;
		}
		
		for( int i=0; i<vmConfigInfo.getHardware().getDevice().length; i++){
			
			virtDevice = vmConfigInfo.getHardware().getDevice()[i];
			String devClassType = virtDevice.getClass().getName();
			String devType = vmPropManager.getDeviceType(devClassType);
        	if(devType.equalsIgnoreCase("VirtualBusLogicController") || 
     		   devType.equalsIgnoreCase("VirtualLsiLogicController")|| 
     		   devType.equalsIgnoreCase("VirtualLsiLogicSASController")||
        	   devType.equalsIgnoreCase("ParaVirtualSCSIController")){
        		VirtualSCSISharing sharedStatus = null;
        		if(devType.equalsIgnoreCase("VirtualBusLogicController")){
					VirtualBusLogicController Controller = (VirtualBusLogicController) virtDevice;
					sharedStatus = Controller.getSharedBus();
				}else if(devType.equalsIgnoreCase("VirtualLsiLogicController")){
					VirtualLsiLogicController Controller = (VirtualLsiLogicController) virtDevice;
					sharedStatus = Controller.getSharedBus();
				}else if(devType.equalsIgnoreCase("VirtualLsiLogicSASController")){
					VirtualLsiLogicSASController Controller = (VirtualLsiLogicSASController) virtDevice;
					sharedStatus = Controller.getSharedBus();
				}else if(devType.equalsIgnoreCase("ParaVirtualSCSIController")){
					ParaVirtualSCSIController Controller = (ParaVirtualSCSIController) virtDevice;
					sharedStatus = Controller.getSharedBus();					
				}
        		// Only the first shared controller matters, so the loop stops there.
        		if((sharedStatus != null) && (sharedStatus.getValue().contentEquals("noSharing") == false)){
        			isSharedDevice = true;
        			break;        			
        		}
        	}
		}

	    return isSharedDevice;
	}
	
    /**
     * Returns true when any virtual disk sits on an IDE controller. IDE controller keys are
     * collected in a first pass because a disk only holds its controller's key, not the
     * controller.
     */
    public boolean CheckifVMHasIDEDisks(String vmName, String vmUUID) throws Exception {
 		boolean bIDE = false;
 		VirtualDisk disk = null;
  		VirtualDiskFlatVer2BackingInfo diskfileBacking = new VirtualDiskFlatVer2BackingInfo();

        ArrayList<VirtualDevice> ideCtlr = new ArrayList<VirtualDevice>(); 		

		vmPropManager.findVMInstUuid_vmname(vmUUID, vmName);
		
		VirtualMachineConfigInfo vmConfigInfo = vmPropManager.getVMConfigInfo(vmName, vmUUID);
		
		if(vmConfigInfo == null){
			log.error("vmConfigInfo is NULL.");			
			return false;
		}
        
		for(VirtualDevice virtualDevice :vmConfigInfo.getHardware().getDevice()){		
            if (virtualDevice instanceof VirtualIDEController) {
                ideCtlr.add(virtualDevice);
            }
        }
		
		
		for(VirtualDevice virtualDevice : vmConfigInfo.getHardware().getDevice()){
						
            // Once one IDE disk is found, later devices are skipped because the result can no
            // longer change.
            if (!bIDE && (virtualDevice.getBacking() != null) && 
               virtualDevice.getBacking().getClass().toString().contains("VirtualDisk")){

            	if(virtualDevice.getBacking() instanceof VirtualDiskFlatVer2BackingInfo)
            		diskfileBacking = (VirtualDiskFlatVer2BackingInfo) virtualDevice.getBacking();
                disk = (VirtualDisk) virtualDevice;
                for(int j=0; j<ideCtlr.size(); j++){
                	if(disk.getControllerKey() == ideCtlr.get(j).getKey()){
                		bIDE = true;
                		break;
                	}
                }                
            }
		}

	    return bIDE;
	}
    
    /**
     * Returns true when the VM's SCSI controllers offer at least twice as many slots as it has
     * disks outside IDE controllers. False when the configuration cannot be read.
     */
    @Override
    public boolean CheckifVMHasSCSISlots(String vmName, String vmUUID) throws Exception {
 		boolean slotsAvailable = false;
 		boolean bIDE = false;
 		int SCSIDiskCount = 0;
 		int SCSICntrlrDCount = 0;
 		VirtualDisk disk = null;
  		VirtualDiskFlatVer2BackingInfo diskfileBacking = new VirtualDiskFlatVer2BackingInfo();

        ArrayList<VirtualDevice> ideCtlr = new ArrayList<VirtualDevice>(); 		

		vmPropManager.findVMInstUuid_vmname(vmUUID, vmName);
		
		VirtualMachineConfigInfo vmConfigInfo = vmPropManager.getVMConfigInfo(vmName, vmUUID);
		
		if(vmConfigInfo == null){
			log.error("vmConfigInfo is NULL.");			
			return false;
		}
        
		for(VirtualDevice virtualDevice :vmConfigInfo.getHardware().getDevice()){
			String devClassType = virtualDevice.getClass().getName();
			String devType = vmPropManager.getDeviceType(devClassType);
        	if(devType.equalsIgnoreCase("VirtualBusLogicController") || 
     		   devType.equalsIgnoreCase("VirtualLsiLogicController")|| 
     		   devType.equalsIgnoreCase("VirtualLsiLogicSASController")||
        	   devType.equalsIgnoreCase("ParaVirtualSCSIController")){        		
        	   // Each recognised SCSI controller adds 15 slots, so two controllers give 30.
        	   SCSICntrlrDCount+=15;
            }
            if (virtualDevice instanceof VirtualIDEController) {
                ideCtlr.add(virtualDevice);
            }
        }
		
		for(VirtualDevice virtualDevice : vmConfigInfo.getHardware().getDevice()){
						
            if ((virtualDevice.getBacking() != null) && 
               virtualDevice.getBacking().getClass().toString().contains("VirtualDisk")){

            	if(virtualDevice.getBacking() instanceof VirtualDiskFlatVer2BackingInfo)
            		diskfileBacking = (VirtualDiskFlatVer2BackingInfo) virtualDevice.getBacking();
                disk = (VirtualDisk) virtualDevice;
                bIDE = false;
                for(int j=0; j<ideCtlr.size(); j++){
                	if(disk.getControllerKey() == ideCtlr.get(j).getKey()){
                		bIDE = true;
                		break;
                	}
                }
                // A disk counts toward SCSIDiskCount only when its controller key matches no IDE
                // controller.
                if(bIDE == false){
                	SCSIDiskCount++;
                }
            }
		}
		// With one controller (15 slots), 7 disks give 14 and fit, while 8 give 16 and do not. A
		// VM with no SCSI controllers and no such disks compares 0 with 0 and returns true.
		if((SCSIDiskCount*2) > SCSICntrlrDCount){
			slotsAvailable = false;
		}else{
			slotsAvailable = true;
		}
	    return slotsAvailable;
	}
   
	/**
	 * Returns true for host major version 5 or above, false for lower, missing, empty or
	 * unparseable versions.
	 */
	@Override
	public boolean isESXHostSupportUEFI(ESXNode host) throws Exception {

		String esxVersion = this.getESXHostVersion(host);
		if(esxVersion != null && esxVersion.isEmpty() == false){
		try {
				// The major version is the text before the first dot: "6.7.0" gives 6 and true,
				// "4.1" gives 4 and false, and a non-numeric start is logged and gives false.
				String[] versions = esxVersion.split("\\.");
				int majorVersion = Integer.parseInt(versions[0]);
				if (majorVersion < 5) {
					return false;
				} else {
					return true;
				}
			} catch (Exception e) {
				log.error(e);
				return false;
			}
		}else{
			return false;
		}
	}
    
	/**
	 * Asks the browse manager whether the host is in maintenance mode; false when no browse
	 * manager is available.
	 */
	@Override
	public boolean isESXinMaintainenceMode(ESXNode host) throws Exception{		   
		Vim25BrowseManager vim25BrowseMgr = Vim25BrowseManager.getVim25BrowseMgrObj(vmPropManager);
		if(vim25BrowseMgr == null)
			return false;
		   
		return vim25BrowseMgr.checkifHostinMaintainenceMode(host);    	
	}

    /**
     * Returns the host's DNS configuration from the browse manager, or null when none is
     * available.
     */
    public ESXDNSConfig getESXDNSConfig(ESXNode host) throws Exception{
		Vim25BrowseManager vim25BrowseMgr = Vim25BrowseManager.getVim25BrowseMgrObj(vmPropManager);
		if(vim25BrowseMgr == null)
			return null;

		return vim25BrowseMgr.getESXDNSConfig(host);
    
    }
}
