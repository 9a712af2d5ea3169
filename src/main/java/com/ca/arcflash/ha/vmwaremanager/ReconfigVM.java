package com.ca.arcflash.ha.vmwaremanager;

import com.ca.arcflash.ha.vmwaremanagerIntf.CAVirtualDisk;
import com.ca.arcflash.ha.vmwaremanagerIntf.CAVirtualNICCard;
import com.vmware.vim25.ManagedObjectReference;
import com.vmware.vim25.VirtualDevice;
import com.vmware.vim25.VirtualDeviceConfigSpec;
import com.vmware.vim25.VirtualMachineConfigInfo;
import com.vmware.vim25.VirtualMachineConfigSpec;
import com.vmware.vim25.VirtualMachineFlagInfo;

import java.util.ArrayList;

import org.apache.log4j.Logger;

/**
 * Changes VM settings through vSphere reconfigure tasks. Each operation fills a
 * VirtualMachineConfigSpec with only the settings it changes, submits reconfigVM_Task and reports
 * the result of getTaskInfo. Methods that take a property manager overwrite the shared
 * vmPropManager field, so one instance should not serve concurrent calls with different managers.
 */
public class ReconfigVM
{
	private VMwarePropertyManager vmPropManager = null;
	/**
	 * The trailing backslash lets an instance UUID be appended directly to form a per-VM subkey.
	 */
	private static final String VMInstanceKey = "SOFTWARE\\CA\\ARCserve Unified Data Protection\\Engine\\AFBackupDll\\";
	
	private static Logger log = Logger.getLogger(VMcreate.class);

	/*
	 * *********************************************************************
	 * Function Name : VMreconfigInit
	 * Parameters    : VMwarePropertyManager (vmware property manager object)
	 * Returns       : void
	 * Description   : initializes the VMwarePropertyManager object  
	 * *********************************************************************
	 */
	public void VMreconfigInit(VMwarePropertyManager vmPropMgr) throws Exception {

		// Every other method uses vmPropManager, so this must run first; the overloads that take a
		// manager call it themselves and replace any earlier one.
		vmPropManager = vmPropMgr;
	}
	/*
	 * *********************************************************************
	 * Function Name : checkVMHardwareVersion
	 * Parameters    : ManagedObjectReference(vmMor): vm managed object reference
	 * Returns       : Boolean 
	 * Description   :  checks the hardware version of VM. Return true is HW verssion is vmx-07 or hihger.   
	 * *********************************************************************
	 */
	private Boolean checkVMHardwareVersion(ManagedObjectReference vmMor) throws Exception {

		// A null version is treated as unsupported and gives false.
		String vmHardwareVersion = vmPropManager.getVMHardwareVersion(vmMor);
		if (vmHardwareVersion != null)
			log.debug("VM hardware version is " + vmHardwareVersion);
		// This is a string comparison, so it depends on two-digit versions: "vmx-04" gives false,
		// while "vmx-07", "vmx-08" and "vmx-13" give true.
		if (vmHardwareVersion != null && vmHardwareVersion.compareToIgnoreCase("vmx-07") >= 0) {
			return true;
		} else {
			return false;
		}
	}
	/*
	 * *********************************************************************
	 * Function Name : enableChangeTracking
	 * Parameters    : ManagedObjectReference(vmMor): vm managed object reference
	 * Returns       : boolean 
	 * Description   : check vm hardware version and enables changetrackig and rconfigure the vm   
	 * *********************************************************************
	 */
	public boolean enableChangeTracking(ManagedObjectReference vmMor) throws Exception  {

		// Only the hardware version is checked before the reconfigure; a null reference returns
		// false without contacting the server.
		if (vmMor == null) {
			log.error("vmMor is NULL");
			return false;
		}
		if (!checkVMHardwareVersion(vmMor)) {
			log.error("Error: Hardware version for VM not supported");
			return false;
		}

		VirtualMachineConfigSpec ReconfigVMSpec = new VirtualMachineConfigSpec();
		ReconfigVMSpec.setChangeTrackingEnabled(true);
		Boolean result = reconfigureVM(vmMor,ReconfigVMSpec );

		// A successful task is not taken as proof. The result becomes whatever
		// config.changeTrackingEnabled reads back from the server afterwards.
		if (result) {
			// confirm if CBT is enabled
			result = (Boolean) vmPropManager.getDynamicProperty(vmMor, "config.changeTrackingEnabled");
			log.debug("Virtual Machine "+ " CBT status after reconfiguraion " + result);
		}
		return result;
	}

	/*
	 * *********************************************************************
	 * Function Name : enableChangeTracking
	 * Parameters    : String(vmname): VM name as seen on vSphere client,
	 * 				   String(optVmUUID): uuid optinal hyper-V/VMware.
	 * Returns       : int 
	 * Description   : check vm hardware version and enables changetrackig and rconfigure the vm   
	 * *********************************************************************
	 */

	public int enableChangeTracking(String vmname, String optVmUUID) throws Exception {

		// Return codes are 0 for failure, 1 for a used-block backup and 2 for a full disk backup.
		int ret = 0;
		ManagedObjectReference vmMor = vmPropManager.findVMInstUuid_vmname(optVmUUID, vmname);
		if (vmMor == null) {
			log.error("vmMor is NULL. Unable to find VM with vmname " + vmname + " and UUID" + optVmUUID);
			return ret;
		}
		//============================================================================================================
		// if there is at least one snap for VM, then set of mode = FULL and return
		//============================================================================================================
		SnapshotManager objSnapshotManger = new SnapshotManager();
		if (objSnapshotManger == null){
			log.debug("objSnapshotManger is null");
			return ret;
		}
		objSnapshotManger.snapshotManagerInit(vmPropManager);
		if (objSnapshotManger.hasSnapshot(vmMor)) {
			log.debug("VM has atleast one snapshot. Returning false");
			// bCreate is true, so on first use a missing value is created as "1" and comes back as
			// 2. Codes 2 and 3 both map to 2, code 1 maps to 1, and anything else maps to 0.
			int iRet = CheckForFullDiskKey(vmname, optVmUUID, true);
			if(iRet == 2){
				log.debug("Full disk backup key has been created and set.");
				ret =2;
			} else if(iRet == 3){
				log.debug("Full disk backup key vaule has been set. Take full disk backup.");
				ret =2;
			} else if(iRet == 1){
				log.debug("Full disk backup key was reset by user hence we need to take only used block backup.");
				ret =1;
			} else {
				log.debug("Unable to determine the state of the full disk backup key.");
				ret=0;
			}
		} else {
			log.debug("VM has no snapshot. Trying to enable CBT");
			ret = 1;
		}
		// enable CBT
		Boolean result = enableChangeTracking(vmMor);
		if (result) {
			log.debug("Virtual Machine "+ vmname + " reconfigured successfuly.");
			return ret;
		} else {
			log.error("Error: Virtual Machine "+ vmname + " reconfiguration failed.");
			return 0;

		}
	}
	/**
	 * Unlike enabling, this does no hardware version check before reconfiguring.
	 */
	public boolean disableChangeTracking(ManagedObjectReference vmMor) throws Exception {

		if (vmMor == null) {
			log.error("vmMor is NULL");
			return false;
		}

		VirtualMachineConfigSpec ReconfigVMSpec = new VirtualMachineConfigSpec();
		ReconfigVMSpec.setChangeTrackingEnabled(false);
		return reconfigureVM(vmMor,ReconfigVMSpec );
	}
	public boolean disableChangeTracking(String vmname, String optVmUUID) throws Exception {

		ManagedObjectReference vmMor = vmPropManager.findVMInstUuid_vmname(optVmUUID, vmname);
		if (vmMor == null) {
			log.error("vmMor is NULL. Unable to find VM with vmname " + vmname + " and UUID" + optVmUUID);
			return false;
		}
		// disable CBT
		Boolean result = disableChangeTracking(vmMor);
		if (result) {
			log.debug("Virtual Machine "+ vmname + " reconfigured successfuly.");
			return true;
		} else {
			log.error("Error: Virtual Machine "+ vmname + " reconfiguration failed.");
			return false;

		}	
	}
	/*
	 * *********************************************************************
	 * Function Name : setInstanceUUID
	 * Parameters    : String(vmname): VM name as seen on vSphere client,
	 * 				   String(optVmUUID): uuid optinal hyper-V/VMware.
	 * 				   String(newInstUUID): new uuid string
	 * Returns       : boolean 
	 * Description   : re configure the vm with new uuid   
	 * *********************************************************************
	 */
	public boolean setInstanceUUID(String vmname, String optVmUUID, String newInstUUID) throws Exception {

		ManagedObjectReference vmMor = vmPropManager.findVMInstUuid_vmname(optVmUUID, vmname);
		if (vmMor == null) {
			log.error("vmMor is NULL. Unable to find VM with vmname " + vmname + " and UUID" + optVmUUID);
			return false;
		}
		// set the new instance uuid
		Boolean result = setInstanceUUID(vmMor, newInstUUID);
		if (result) {
			log.debug("Virtual Machine "+ vmname + " reconfigured successfuly.");
			return true;
		} else {
			log.error("Error: Virtual Machine "+ vmname + " reconfiguration failed.");
			return false;
		}
	}
	/*
	 * *********************************************************************
	 * Function Name : setInstanceUUID
	 * Parameters    : Managed object reference(vmMor): VM managed object reference,
	 * 				   String(newInstUUID): new uuid string
	 * Returns       : boolean 
	 * Description   : re configure the vm with new uuid   
	 * *********************************************************************
	 */
	private Boolean setInstanceUUID(ManagedObjectReference vmMor, String newInstUUID) throws Exception {

		if (vmMor == null) {
			log.error("vmMor is NULL");
			return false;
		}

		VirtualMachineConfigSpec ReconfigVMSpec = new VirtualMachineConfigSpec();
		// Only the instance UUID is set in the spec; settings left unset in a
		// VirtualMachineConfigSpec are not changed by the reconfigure.
		ReconfigVMSpec.setInstanceUuid(newInstUUID);
		return reconfigureVM(vmMor,ReconfigVMSpec );
	}
	public boolean enableDiskUUIDForVM(ManagedObjectReference vmMor) throws Exception {

		if (vmMor == null) {
			log.error("vmMor is NULL");
			return false;
		}

		//Habndle flags.DISKUUIDENABLED is enabled or not.
		VirtualMachineFlagInfo vmFlagInfo = null;
		// The current flag set is read and sent back whole, so every other flag keeps its present
		// value and only diskUuidEnabled changes.
		vmFlagInfo = (VirtualMachineFlagInfo)vmPropManager.getDynamicProperty(vmMor, "config.flags");
		// If the flag is already on, no reconfigure task is submitted.
		if (vmFlagInfo.getDiskUuidEnabled()) {
			log.debug("DiskUUID is already enabled. Returning true");
			return true;
		} else {
			log.debug("DiskUUID is disabled. Attempting to enable by reconfiguring VM...");
			vmFlagInfo.setDiskUuidEnabled(true);
		}

		VirtualMachineConfigSpec ReconfigVMSpec = new VirtualMachineConfigSpec();
		ReconfigVMSpec.setFlags(vmFlagInfo);

		return reconfigureVM(vmMor,ReconfigVMSpec );
	}	
	public boolean enableDiskUUIDForVM(String vmname, String optVmUUID) throws Exception {
		Boolean result = false;
		ManagedObjectReference vmMor = vmPropManager.findVMInstUuid_vmname(optVmUUID, vmname);
		if (vmMor == null) {
			log.error("vmMor is NULL. Unable to find VM with vmname " + vmname + " and UUID" + optVmUUID);
			return false;
		} 
		// for all the powered on VM's for which vmguestOS matches to windows 2008, 2008 R2, windows 7 version.
		// disk UUID to be enabled.
		VM_Info vmInf = vmPropManager.getVMInfo(vmMor);
		// Only powered-on VMs whose guest OS name contains "Windows Server 2008" or "Windows 7"
		// are changed. The match is a case-sensitive substring, so "Windows Server 2008 R2" also
		// qualifies. Every other VM returns true untouched.
		if(vmInf.getVMPowerstate() && ( vmInf.getvmGuestOS().contains("Windows Server 2008") ||  vmInf.getvmGuestOS().contains("Windows 7"))){
			result = enableDiskUUIDForVM(vmMor);
			if (!result) {
				log.error("Error: Virtual Machine "+ vmname + " reconfiguration failed.");
				return false;

			} else {
				log.debug("Virtual Machine "+ vmname + " reconfigured successfuly.");
			}
		} 
		return true;
	}
	/*
	 * *********************************************************************
	 * Function Name : reconfigureVM
	 * Parameters    : Managed object reference(vmMor): VM managed object reference,
	 * 				   VirtualMachineConfigSpec (ReconfigVMSpec) The VirtualMachineConfigSpec
	 * 				  which contains the resources to be updated.
	 * Returns       : boolean 
	 * Description   : does reconfigure of VM   
	 * *********************************************************************
	 */
	private  Boolean reconfigureVM(ManagedObjectReference vmMor, VirtualMachineConfigSpec ReconfigVMSpec) throws Exception {

		// A null result from getTaskInfo is not handled here; callers test the returned Boolean
		// directly.
		ManagedObjectReference taskmor = vmPropManager.getServiceInstance().reconfigVM_Task(vmMor, ReconfigVMSpec);
		return vmPropManager.getTaskInfo(taskmor);
	}

	//this function would remove all the disks from the VM and add them back in the given order
	public ArrayList<String> reconfigureVMDisks(VMwarePropertyManager propManager,String vmName, String optVmUUID, String esxHost, ArrayList<String> DiskURL) throws Exception{

		// Returns the VM's disk URLs read back after both tasks succeed, and null if either task
		// fails.
		ArrayList<String> vmDetails = null;
		VMreconfigInit(propManager);
		ManagedObjectReference vmMor = vmPropManager.findVMInstUuid_vmname(optVmUUID, vmName);
		ReconfigDeviceSpecManager rcfgSpecManager = new ReconfigDeviceSpecManager(vmMor,vmPropManager);
		VirtualMachineConfigInfo vmConfigInfo = (VirtualMachineConfigInfo)propManager.getDynamicProperty(vmMor, "config");
		int count = 0;
		//remove all the disks from VM and recreate in the orders in which they are mounted in proxy machine
		VirtualDevice[] devices = vmConfigInfo.getHardware().getDevice();
		for (int i = 0; i < vmConfigInfo.getHardware().getDevice().length; i++) {
			if( devices[i].getBacking() != null)
			{
			if(devices[i].getBacking().getClass().toString().contains("VirtualDisk"))
			{
				count++;
			}
		}
		}
		VirtualDeviceConfigSpec[] vDevSpec = new VirtualDeviceConfigSpec[count];
		VirtualDeviceConfigSpec[] vDevSpec2 = new VirtualDeviceConfigSpec[count];
		VirtualMachineConfigSpec vmConfigSpec = new VirtualMachineConfigSpec();
		// Removal and re-adding are two separate tasks, and the add specs are built from DiskURL
		// before the removal runs. The list order becomes the attach order.
		vDevSpec  = rcfgSpecManager.removeAllDisk();
		vDevSpec2 = rcfgSpecManager.addDiskinOrder(DiskURL);
		vmConfigSpec.setDeviceChange(vDevSpec);
		// The add task is sent only if the removal succeeds. If the add fails, the disks stay
		// detached and the method returns null.
		ManagedObjectReference taskmor = vmPropManager.getServiceInstance().reconfigVM_Task(vmMor, vmConfigSpec);
		boolean result = vmPropManager.getTaskInfo(taskmor);
		if (result) {
			log.debug("Virtual Machine "+ vmName + " reconfigured successfuly for the first time");
			// The same spec object is reused; replacing its device change list leaves only the add
			// entries for the second task.
			vmConfigSpec.setDeviceChange(vDevSpec2);
			taskmor = vmPropManager.getServiceInstance().reconfigVM_Task(vmMor, vmConfigSpec);
			result = vmPropManager.getTaskInfo(taskmor);
			if (result) {
				log.debug("Virtual Machine "+ vmName + " reconfigured successfuly for the 2nd time");
				vmDetails = vmPropManager.getVMDiskUrls(vmMor);
			}
			else{
				log.error("Error: Virtual Machine "+ vmName + " reconfiguration failed");
			}
		}
		else{
			log.error("Error: Virtual Machine "+ vmName + " reconfiguration failed");
		}

		return vmDetails;
	}

	//remove all the nics from VM and attach using new n/w and portgroup
	public String reconfigureVMNics(VMwarePropertyManager propManager, String vmName, String vmUUID, String esxHost, String nwLabel, String nWName) throws Exception{

		VMreconfigInit(propManager);
		ManagedObjectReference vmMor = vmPropManager.findVMInstUuid_vmname(vmUUID, vmName);
		ReconfigDeviceSpecManager rcfgSpecManager = new ReconfigDeviceSpecManager(vmMor,vmPropManager);

		//create/add network Adapter in the VM
		VirtualDeviceConfigSpec[] vDevSpec = new VirtualDeviceConfigSpec[1];
		VirtualMachineConfigSpec vmConfigSpec = new VirtualMachineConfigSpec();
		// The array returned by changeNic replaces the one-slot array, so it may hold any number
		// of device changes.
		vDevSpec  = rcfgSpecManager.changeNic(nwLabel,nWName);

		vmConfigSpec.setDeviceChange(vDevSpec);
		ManagedObjectReference taskmor = vmPropManager.getServiceInstance().reconfigVM_Task(vmMor, vmConfigSpec);
		boolean result = vmPropManager.getTaskInfo(taskmor);
		if (result) {
			log.debug("Virtual Machine "+ vmName + " reconfigured successfuly for the first time");
			return vmName;
		}
		else{
			log.error("Error: Virtual Machine "+ vmName + " reconfiguration failed");
		}
		return null;

	}

	//remove a disk but dont remove the vmdk file
	public String removeVirtualDisk(VMwarePropertyManager propManager, String vmname, String uuid, String diskURL) throws Exception{

		VMreconfigInit(propManager);
		ManagedObjectReference vmMor = vmPropManager.findVMInstUuid_vmname(uuid, vmname);
		ReconfigDeviceSpecManager rcfgSpecManager = new ReconfigDeviceSpecManager(vmMor,vmPropManager);

		VirtualDeviceConfigSpec[] vDevSpec = new VirtualDeviceConfigSpec[1];
		VirtualMachineConfigSpec vmConfigSpec = new VirtualMachineConfigSpec();
		// Exactly one device change is sent, and it is built from diskURL.
		vDevSpec[0] = rcfgSpecManager.getDiskDeviceConfigSpecforRemove(diskURL);

		vmConfigSpec.setDeviceChange(vDevSpec);
		ManagedObjectReference taskmor = vmPropManager.getServiceInstance().reconfigVM_Task(vmMor, vmConfigSpec);
		boolean result = vmPropManager.getTaskInfo(taskmor);
		if (result) {
			log.debug("Virtual Machine "+ vmname + " reconfigured successfuly for the first time");
			return vmname;
		}
		else{
			log.error("Error: Virtual Machine "+ vmname + " reconfiguration failed");
		}
		return null;

	}
	//this function would be used for detaching a Virtual disk from a VM.
	public String detachVirtualDisk(VMwarePropertyManager propManager, String vmname, String uuid, String diskURL) throws Exception{

		VMreconfigInit(propManager);
		ManagedObjectReference vmMor = vmPropManager.findVMInstUuid_vmname(uuid, vmname);
		ReconfigDeviceSpecManager rcfgSpecManager = new ReconfigDeviceSpecManager(vmMor,vmPropManager);

		VirtualDeviceConfigSpec[] vDevSpec = new VirtualDeviceConfigSpec[1];
		VirtualMachineConfigSpec vmConfigSpec = new VirtualMachineConfigSpec();
		// Like removal, this sends a single device change for diskURL, here built with the VM name
		// as well.
		vDevSpec[0]  = rcfgSpecManager.getDiskDeviceConfigSpecforDetach(vmname,diskURL);

		vmConfigSpec.setDeviceChange(vDevSpec);
		ManagedObjectReference taskmor = vmPropManager.getServiceInstance().reconfigVM_Task(vmMor, vmConfigSpec);
		boolean result = vmPropManager.getTaskInfo(taskmor);
		if (result) {
			log.debug("Virtual Machine "+ vmname + " reconfigured successfuly for the first time");
			return vmname;
		}
		else{
			log.error("Error: Virtual Machine "+ vmname + " reconfiguration failed");
		}
		return null;

	}

	/*
	 * *********************************************************************
	 * Function Name : attachVirtualDisk
	 * Parameters    : vmwarePropManager (vmware property manager object)
	 * 				   String(vmname): VM name as seen on vSphere client,
	 * 				   String(uuid): uuid optinal hyper-V/VMware.
	 * 				   String(diskURL): the one that is returned from createVirtualDisk
	 * 				   controllerType: SCSI or IDE
	 * 				   esxHost: The ESX server name
	 * Returns       : String (VMName) 
	 * Description   : adds back a disk which is already created  
	 * *********************************************************************
	 */

	public String attachVirtualDisk(VMwarePropertyManager propManager, String vmname, String uuid, String diskURL, String controllerType, String esxHost) throws Exception{

		VMreconfigInit(propManager);
		// The two slots start at -1 and are passed to the spec builder. Slot 0 is then compared
		// with the SCSI controller key to decide whether a controller spec is needed.
		int[] diskinfo = new int[2];
		diskinfo[0] = -1;
		diskinfo[1] = -1;
		ManagedObjectReference vmMor = vmPropManager.findVMInstUuid_vmname(uuid, vmname);
		ReconfigDeviceSpecManager rcfgSpecManager = new ReconfigDeviceSpecManager(vmMor,vmPropManager);

		//check if the vmname exists under the same DC
		String dcName = vmPropManager.GetDCNamefromVMMoref(vmMor);
		ManagedObjectReference dcmor = null;


		//get the DCmor using the datacentername
		ArrayList<ManagedObjectReference> dcMors = vmPropManager.getDecendentMoRefs(null,
				"Datacenter");
		if( dcMors == null) {
			log.error("No datacenters found.");
			throw new Exception("No datacenters found");
		}

		for( int i=0;	i < dcMors.size(); i++ ) {
			if( dcMors.get(i).get_value().contentEquals(dcName) ) {
				dcmor = dcMors.get(i);
				break;
			}
		}
		if( dcmor == null ) {
			log.error("Virtual Machine Creation Failed: Datacenter "	+ dcName + " " + "not found.");
			// we are considering this to be a fatal error
			throw new Exception("Virtual Machine Creation Failed. Datacenter name not found");
		}


		// The host folder, host and compute resource are needed only to build a DeviceSpecManager
		// for a possible SCSI controller spec.
		ManagedObjectReference hfmor=vmPropManager.getHostFolder(dcmor);
		ManagedObjectReference hostmor = vmPropManager.getHost(hfmor,esxHost);
		ManagedObjectReference crmor = vmPropManager.getCRMor(hostmor, hfmor);
		VirtualMachineConfigSpec vmConfigSpec = new VirtualMachineConfigSpec();

		VirtualDeviceConfigSpec diskDeviceConfigSpec = rcfgSpecManager.getDiskDeviceConfigSpecforAttach(vmname,diskURL, controllerType,diskinfo);
		// A spec that cannot be built is an exception here, not a null return.
		if (diskDeviceConfigSpec == null)
		{
			throw new Exception("Unable to Create VirtualDeviceConfigSpec for Disk.");
		}

		DeviceSpecManager DevSpecManager = new DeviceSpecManager(crmor, hostmor, vmPropManager);

		int MaxVirtualDeviceConfigSpec = 1;
		// One device change normally; two when slot 0 equals the SCSI controller key. In that case
		// the LSI Logic controller spec goes at index 0 and the disk spec last, so the controller
		// appears before the disk in the change list.
		if(diskinfo[0] == controllerKey.SCSCICONTROLLERKEY.keyValue){
			MaxVirtualDeviceConfigSpec++;
		}
		VirtualDeviceConfigSpec[] vDevSpec = new VirtualDeviceConfigSpec[MaxVirtualDeviceConfigSpec];
		vDevSpec[MaxVirtualDeviceConfigSpec-1] = diskDeviceConfigSpec;
		if(MaxVirtualDeviceConfigSpec == 2)
		{
			vDevSpec[0] = DevSpecManager.getSCSIAdapterDeviceConfigSpec("VirtualLsiLogicController");
		}

		vmConfigSpec.setDeviceChange(vDevSpec);
		ManagedObjectReference taskmor = vmPropManager.getServiceInstance().reconfigVM_Task(vmMor, vmConfigSpec);
		boolean result = vmPropManager.getTaskInfo(taskmor);
		// Returns the VM name on success and null when the task fails.
		if (result) {
			log.debug("Virtual Machine "+ vmname + " reconfigured successfuly for the first time");
			return vmname;
		}
		else{
			log.error("Error: Virtual Machine "+ vmname + " reconfiguration failed");
		}
		return null;

	}

	/*
	 * *********************************************************************
	 * Function Name : addVirtualDisk
	 * Parameters    : vmwarePropManager (vmware property manager object)
	 * 				   String(vmname): VM name as seen on vSphere client,
	 * 				   String(uuid): uuid optinal hyper-V/VMware.
	 * Returns       : Disk_Info 
	 * Description   : adds a disk to VM  
	 * *********************************************************************
	 */
	public Disk_Info addVirtualDisk(VMwarePropertyManager propManager, String vmName, String uuid,
			String esxHost, CAVirtualDisk arcVirtualDisk) throws Exception {

		VMreconfigInit(propManager);

		// Slots 0 and 1 start at -1; success below requires both to have been changed by the spec
		// builder.
		int controllerValue = 0;
		int[] diskinfo = new int[2];
		Disk_Info newDiskInfo = null;
		diskinfo[0] = -1;
		diskinfo[1] = -1;
		ManagedObjectReference vmMor = vmPropManager.findVMInstUuid_vmname(uuid, vmName);

		ReconfigDeviceSpecManager rcfgSpecManager = new ReconfigDeviceSpecManager(vmMor,vmPropManager);

		//check if the vmname exists under the same DC
		String dcName = vmPropManager.GetDCNamefromVMMoref(vmMor);
		ManagedObjectReference dcmor = null;

		//get the DCmor using the datacentername
		ArrayList<ManagedObjectReference> dcMors = vmPropManager.getDecendentMoRefs(null, "Datacenter");
		if( dcMors == null) {
			log.error("No datacenters found.");
			throw new Exception("No datacenters found");
		}
		for( int i=0; i < dcMors.size(); i++ ) {
			if( dcMors.get(i).get_value().contentEquals(dcName) ) {
				dcmor = dcMors.get(i);
				break;
			}
		}
		if( dcmor == null ) {
			log.error("Virtual Machine Creation Failed: Datacenter "	+ dcName + " " + "not found.");
			// we are considering this to be a fatal error
			throw new Exception("Virtual Machine Creation Failed. Datacenter name not found");
		}

		ManagedObjectReference hfmor = vmPropManager.getHostFolder(dcmor);
		ManagedObjectReference hostmor = vmPropManager.getHost(hfmor,esxHost);
		ManagedObjectReference crmor = vmPropManager.getCRMor(hostmor, hfmor);
		VirtualMachineConfigSpec vmConfigSpec = new VirtualMachineConfigSpec();

		//convert the disk controller from sting to int
		if(arcVirtualDisk.getDiskController().equalsIgnoreCase("IDE")){
			controllerValue = 2;
		}else{
			controllerValue = 1;
		}
		VirtualDeviceConfigSpec diskDeviceConfigSpec = rcfgSpecManager.getDiskDeviceConfigSpecforAdd(arcVirtualDisk.getDiskDataStore(),arcVirtualDisk.getThinProvisioning(), controllerValue, arcVirtualDisk.getCapacityinKB(), diskinfo);
		if (diskDeviceConfigSpec == null)
		{
			throw new Exception("Unable to Create VirtualDeviceConfigSpec for Disk.");
		}

		DeviceSpecManager DevSpecManager = new DeviceSpecManager(crmor, hostmor, vmPropManager);

		int MaxVirtualDeviceConfigSpec = 1;
		if(diskinfo[0] == controllerKey.SCSCICONTROLLERKEY.keyValue){
			MaxVirtualDeviceConfigSpec++;
		}
		VirtualDeviceConfigSpec[] vDevSpec = new VirtualDeviceConfigSpec[MaxVirtualDeviceConfigSpec];
		vDevSpec[MaxVirtualDeviceConfigSpec-1] = diskDeviceConfigSpec;
		if(MaxVirtualDeviceConfigSpec == 2)
		{
			vDevSpec[0] = DevSpecManager.getSCSIAdapterDeviceConfigSpec("VirtualLsiLogicController");
		}

		vmConfigSpec.setDeviceChange(vDevSpec);
		ManagedObjectReference taskmor = vmPropManager.getServiceInstance().reconfigVM_Task(vmMor, vmConfigSpec);
		boolean result = vmPropManager.getTaskInfo(taskmor);
		// Even when the task succeeds, a slot still at -1 makes this report failure and return
		// null, although the VM may already have the new disk.
		if (result && diskinfo[0] != -1 && diskinfo[1] != -1) {
			log.debug("Virtual Machine "+ vmName + " reconfigured successfuly for the first time");
			// The new disk's URL is found from the two slots. It is written back into
			// arcVirtualDisk, so the caller's object is changed as well as returned.
			newDiskInfo = rcfgSpecManager.getNewDISKUrl(diskinfo[0], diskinfo[1]);
			// update the disk url to be returned
			arcVirtualDisk.setDiskURL(newDiskInfo.getdiskURL());
			return newDiskInfo;
		} 
		else {
			log.error("Error: Virtual Machine "+ vmName + " reconfiguration failed");
		}
		return null;

	}

	/*
	 * *********************************************************************
	 * Function Name : removeVirtualNic
	 * Parameters    : vmwarePropManager (vmware property manager object)
	 * 				   String(vmname): VM name as seen on vSphere client,
	 * 				   String(uuid): uuid optinal hyper-V/VMware.
	 * 				   String(nicLabel): Nic label which has to be removed
	 * Returns       : String (VMName) 
	 * Description   : Removes the Specified NIC from VM  
	 * *********************************************************************
	 */
	public String removeVirtualNic(VMwarePropertyManager propManager, String vmname, String uuid, String esxHost, String nicLabel) throws Exception{

		VMreconfigInit(propManager);
		ManagedObjectReference vmMor = vmPropManager.findVMInstUuid_vmname(uuid, vmname);
		ReconfigDeviceSpecManager rcfgSpecManager = new ReconfigDeviceSpecManager(vmMor,vmPropManager);

		VirtualDeviceConfigSpec[] vDevSpec = new VirtualDeviceConfigSpec[1];
		VirtualMachineConfigSpec vmConfigSpec = new VirtualMachineConfigSpec();
		// The returned array replaces the one-slot array, so removing one label can produce
		// several device changes.
		vDevSpec = rcfgSpecManager.getNICDeviceConfigSpecforRemove(nicLabel);

		vmConfigSpec.setDeviceChange(vDevSpec);
		ManagedObjectReference taskmor = vmPropManager.getServiceInstance().reconfigVM_Task(vmMor, vmConfigSpec);
		boolean result = vmPropManager.getTaskInfo(taskmor);
		if (result) {
			log.debug("Virtual Machine "+ vmname + " reconfigured successfuly for the first time");
			return vmname;
		}
		else{
			log.error("Error: Virtual Machine "+ vmname + " reconfiguration failed");
		}
		return null;

	}

	/*
	 * *********************************************************************
	 * Function Name : addVirtualNic
	 * Parameters    : vmwarePropManager (vmware property manager object)
	 * 				   String(vmname): VM name as seen on vSphere client,
	 * 				   String(uuid): uuid optinal hyper-V/VMware.
	 * 				   this contains all the nic details which has to be attached to VM 
	 * Returns       : String (VMName) 
	 * Description   : Add the Specified NIC to VM  
	 * *********************************************************************
	 */
	public String addVirtualNic(VMwarePropertyManager propManager, String vmname, String uuid, String esxHost, CAVirtualNICCard arcvirtualNic) throws Exception{

		VMreconfigInit(propManager);
		ManagedObjectReference vmMor = vmPropManager.findVMInstUuid_vmname(uuid, vmname);

		//check if the vmname exists under the same DC
		String dcName = vmPropManager.GetDCNamefromVMMoref(vmMor);
		ManagedObjectReference dcmor = null;

		//get the DCmor using the datacentername
		ArrayList<ManagedObjectReference> dcMors = vmPropManager.getDecendentMoRefs(null, "Datacenter");
		if( dcMors == null) {
			log.error("No datacenters found.");
			throw new Exception("No datacenters found");
		}
		for( int i=0; i < dcMors.size(); i++ ) {
			if( dcMors.get(i).get_value().contentEquals(dcName) ) {
				dcmor = dcMors.get(i);
				break;
			}
		}
		if( dcmor == null ) {
			log.error("Virtual Machine Creation Failed: Datacenter "	+ dcName + " " + "not found.");
			// we are considering this to be a fatal error
			throw new Exception("Virtual Machine Creation Failed. Datacenter name not found");
		}

		ManagedObjectReference hfmor = vmPropManager.getHostFolder(dcmor);
		ManagedObjectReference hostmor = vmPropManager.getHost(hfmor,esxHost);
		ManagedObjectReference crmor = vmPropManager.getCRMor(hostmor, hfmor);
		DeviceSpecManager DevSpecManager = new DeviceSpecManager(crmor, hostmor, vmPropManager);
		VirtualDeviceConfigSpec[] vDevSpec = new VirtualDeviceConfigSpec[1];
		VirtualMachineConfigSpec vmConfigSpec = new VirtualMachineConfigSpec();
		// Label, network, address type, MAC and adapter all come from arcvirtualNic; the spec adds
		// a single NIC.
		vDevSpec[0] = DevSpecManager.getAddNICDeviceConfigSpec(arcvirtualNic.getLabel(), arcvirtualNic.getNetworkName(), arcvirtualNic.getAddressType(), arcvirtualNic.getMacAddress(),arcvirtualNic.getadapter());

		vmConfigSpec.setDeviceChange(vDevSpec);
		ManagedObjectReference taskmor = vmPropManager.getServiceInstance().reconfigVM_Task(vmMor, vmConfigSpec);
		boolean result = vmPropManager.getTaskInfo(taskmor);
		if (result) {
			log.debug("Virtual Machine "+ vmname + " reconfigured successfuly for the first time");
			return vmname;
		}
		else{
			log.error("Error: Virtual Machine "+ vmname + " reconfiguration failed");
		}
		return null;

	}
	public static void main(String[] args)
	{

	}
	/*
	 * *********************************************************************
	 * Function Name : reconfigVMCPU
	 * Parameters    : vmwarePropManager (vmware property manager object)
	 * 				   String(vmname): VM name as seen on vSphere client,
	 * 				   String(uuid): uuid optinal hyper-V/VMware.
	 * 				   int CPUCount: no of cpus to be set on VM  
	 * Returns       : String (VMName) 
	 * Description   : reconfigures VM CPUS
	 * *********************************************************************
	 */
	public String reconfigVMCPU(VMwarePropertyManager propManager, String vmname, String uuid, int cpuCount) throws Exception{

		VMreconfigInit(propManager);
		ManagedObjectReference vmMor = vmPropManager.findVMInstUuid_vmname(uuid, vmname);
		VirtualMachineConfigSpec vmConfigSpec = new VirtualMachineConfigSpec();
		// Only the CPU count is set; memory and devices are left as they are. vmMor is not
		// null-checked before the task is submitted.
		vmConfigSpec.setNumCPUs(cpuCount);
		ManagedObjectReference taskmor = vmPropManager.getServiceInstance().reconfigVM_Task(vmMor, vmConfigSpec);
		boolean result = vmPropManager.getTaskInfo(taskmor);
		if (result) {
			log.debug("Virtual Machine "+ vmname + " reconfigured successfuly for the first time");
			return vmname;
		}
		else{
			log.error("Error: Virtual Machine "+ vmname + " reconfiguration failed");
		}
		return null;

	}
	/*
	 * *********************************************************************
	 * Function Name : reconfigVMMem
	 * Parameters    : vmwarePropManager (vmware property manager object)
	 * 				   String(vmname): VM name as seen on vSphere client,
	 * 				   String(uuid): uuid optinal hyper-V/VMware.
	 * 				   meminMB: VM Memory value to be set  
	 * Returns       : String (VMName) 
	 * Description   : reconfigures VM Memory
	 * *********************************************************************
	 */
	public String reconfigVMMem(VMwarePropertyManager propManager, String vmname, String uuid, long meminMB) throws Exception{

		VMreconfigInit(propManager);
		ManagedObjectReference vmMor = vmPropManager.findVMInstUuid_vmname(uuid, vmname);
		VirtualMachineConfigSpec vmConfigSpec = new VirtualMachineConfigSpec();
		// Only memory, in MB, is set; other settings are unchanged.
		vmConfigSpec.setMemoryMB(meminMB);
		ManagedObjectReference taskmor = vmPropManager.getServiceInstance().reconfigVM_Task(vmMor, vmConfigSpec);
		boolean result = vmPropManager.getTaskInfo(taskmor);
		if (result) {
			log.debug("Virtual Machine "+ vmname + " reconfigured successfuly for the first time");
			return vmname;
		}
		else{
			log.error("Error: Virtual Machine "+ vmname + " reconfiguration failed");
		}
		return null;

	}

	/*
	 * *********************************************************************
	 * Function Name : CheckForFullDiskKey
	 * Parameters    : String(vmname): VM name as seen on vSphere client,
	 * 				   String(instanaceUUID): optinal hyper-V/VMware.
	 * 				   boolean(bCreate): create the key and value if missing
	 * Returns       : int 0 failure. 1: take used block backup only. 2: instance key created. 3: instance key exists with a value other than 0, take full backup.
	 * Description   : reads the full disk backup registry value for the VM instance.
	 * *********************************************************************
	 */

	public int CheckForFullDiskKey(String vmName, String instaceUUID, boolean bCreate)
	{
		int iRet = 0; //failure
		RegUtils registry = new RegUtils();
		int handle = 0;
		String fullDiskBackup = "";
		// The value lives under a subkey named after the instance UUID. A null UUID becomes the
		// text "null" in the path.
		String vmKey = VMInstanceKey + instaceUUID;
		try
		{

			// A handle of 0 means the key could not be opened. The key is created only when
			// bCreate is set.
			handle = registry.openKey(vmKey);
			if(handle == 0 && bCreate)
			{
				handle = registry.createKey(vmKey);
			}
			// With no handle, nothing is read, and the value is treated as never set.
			if (handle != 0 )
			{

				fullDiskBackup = registry.getValue(handle,"full disk backupForFullBackup");
			}
			// A missing or empty value means the user has not set it. With bCreate it is written
			// as "1" and the method returns 2; otherwise it returns 1.
			if ((fullDiskBackup == null) || (fullDiskBackup.length() ==0  )) //user has not touched it
			{

				if(bCreate)
				{
					//create this instance stub with full db backup key
					registry.setValue(handle, "full disk backupForFullBackup", "1");
					iRet = 2;
				}
				else
				{
					iRet = 1;
				}
			}
			else
			{

				// Only "0" selects used-block backups. Any other non-empty value returns 3 and
				// means a full disk backup.
				if(fullDiskBackup.equalsIgnoreCase("0"))
				{
					log.error("User has reset this value. Hence we take used block backup only.");
					iRet = 1;
				}
				else
				{
					log.error("We are going to take a full disk backup.");
					iRet = 3;
				}
			}

			// The handle is closed only when one was obtained.
			if(handle != 0)
			{
				registry.closeKey(handle);
			}
		}catch(Exception e){
			// Any exception is logged and yields 0. The exception object is logged when it has no
			// message.
			log.error(e.getMessage() == null? e: e.getMessage());
		}
		return iRet;
	}
}
