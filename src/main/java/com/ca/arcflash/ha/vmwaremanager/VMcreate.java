/*
 * Creates vSphere virtual machines through a VMwarePropertyManager in two ways: by rebuilding a
 * source VirtualMachineConfigInfo into a new config spec, or by building a spec from plain CPU,
 * memory, disk and NIC values held in vmconfig. Both paths find the datacenter, host folder, host,
 * compute resource, resource pool and VM folder, then start createChildVM_Task for a vApp pool or
 * createVM_Task otherwise. When a source device list is rebuilt, ht and KeyIndex are shared state:
 * old device keys map to new keys so dependent devices can find their controller. Snapshot queries
 * are passed on to SnapshotManager.
 */
package com.ca.arcflash.ha.vmwaremanager;

import com.ca.arcflash.ha.vmwaremanagerIntf.CAVMDetails;
import com.ca.arcflash.ha.vmwaremanagerIntf.CAVirtualDisk;
import com.ca.arcflash.ha.vmwaremanagerIntf.CAVirtualNICCard;
import com.vmware.vim25.ManagedObjectReference;
import com.vmware.vim25.OptionValue;
import com.vmware.vim25.VAppConfigInfo;
import com.vmware.vim25.VirtualCdrom;
import com.vmware.vim25.VirtualCdromIsoBackingInfo;
import com.vmware.vim25.VirtualDevice;
import com.vmware.vim25.VirtualDeviceBackingInfo;
import com.vmware.vim25.VirtualDeviceConfigSpec;
import com.vmware.vim25.VirtualDeviceConfigSpecFileOperation;
import com.vmware.vim25.VirtualDeviceConfigSpecOperation;
import com.vmware.vim25.VirtualDeviceConnectInfo;
import com.vmware.vim25.VirtualDisk;
import com.vmware.vim25.VirtualDiskFlatVer1BackingInfo;
import com.vmware.vim25.VirtualDiskFlatVer2BackingInfo;
import com.vmware.vim25.VirtualDiskRawDiskMappingVer1BackingInfo;
import com.vmware.vim25.VirtualDiskSparseVer1BackingInfo;
import com.vmware.vim25.VirtualDiskSparseVer2BackingInfo;
import com.vmware.vim25.VirtualEthernetCard;
import com.vmware.vim25.VirtualMachineConfigInfo;
import com.vmware.vim25.VirtualMachineConfigSpec;
import com.vmware.vim25.VirtualMachineFileInfo;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;

public class VMcreate
{

	/**
	 * Extra-config key that createVM writes, paired with VM_FIREWARE_UEFI, when the VM is marked
	 * as UEFI.
	 */
	public static final String VM_FIRMWARE_KEY = "firmware";

	public static final String VM_FIREWARE_UEFI = "efi";

	public static final String VM_FIREWARE_BIOS = "bios";

	
	/**
	 * Registry key that createVirtualDeviceConfigSpec opens to read the RetainMACForVDDK value for
	 * NICs.
	 */
	private static final String D2DREGISTRY_ROOT = "SOFTWARE\\CA\\ARCserve Unified Data Protection\\Engine";

	
	/**
	 * Set by VMCreateInit, by the overload of createVMwareVM that takes the manager, or by the
	 * snapshot helpers; nearly every method calls through it, so it must be set first.
	 */
	private VMwarePropertyManager vmPropManager = null;
	
	
	private static Logger log = Logger.getLogger(VMcreate.class);
	/**
	 * Filled only by the overload of createVMwareVM that takes plain values; createVM and
	 * createVMConfigSpec read it, so they work only after that method has filled it.
	 */
	private ARCVmConfig	vmconfig;
	private ArcESXVCNode esxDetails;
	
	/**
	 * Lists that createVMConfigSpec uses to count device slots and build NIC and disk specs; both
	 * are assigned from the arguments of the plain-value createVMwareVM.
	 */
	private ArrayList<CAVirtualNICCard> nics = null;
	private ArrayList<CAVirtualDisk> diskDevices = null;
	/**
	 * Bracketed datastore prefix found by createVirtualMachineConfigSpecFromConfigInfo and passed
	 * both to getDeviceSpec and to getVMFiles, so the devices and the VM files land on the same
	 * datastore.
	 */
	private String datastoreInfo = null;
	
	/**
	 * Raw table from source device key to new device key, both stored as boxed ints.
	 * getNonDefaultDevices adds entries for devices that match defaults, and the SCSI controller
	 * branch adds its own; the NIC, CD-ROM, disk, floppy and USB branches look up their controller
	 * key here.
	 */
	public Hashtable ht =  new Hashtable();
	/**
	 * Counter subtracted from a per-type base key to make new device keys; each device
	 * post-increments it, so the first gets base minus 1000, the next base minus 1001, and so on.
	 * Nothing resets it, so keys keep falling across calls on one instance.
	 */
	public int KeyIndex = 1000;
	public int diskUnitNumber=0;	

	
	/**
	 * Separate bits OR-ed into the static
	 * CAVMwareVirtualInfrastructureManager.vmCreateMessageCodes when a device is skipped or
	 * converted, so one run can report several outcomes and each can be tested on its own.
	 */
	public static final int SKIP_VDS_DEVICE_CONSTANT = 0x00000001;
	public static final int SKIP_INDEPENDENT_DEVICE_CONSTANT = 0x00000002;
	public static final int SKIP_PHYSICAL_RDM_DEVICE_CONSTANT = 0x00000004;
	public static final int RESTORE_VIRTUAL_RDM_DEVICE_DISK_CONSTANT = 0x00000008;
    
    	
	/**
	 * Only stores the manager; this must run before the config-info path or getDeviceSpec is used
	 * on a new instance.
	 */
	public void VMCreateInit(VMwarePropertyManager vmPropMgr) throws Exception
	{
		vmPropManager = vmPropMgr;
    }
    
    /**
     * create VM with ESX hosts with VC, datastore, etc VM detail 
     * @param vmConfigInfo
     * @param esxDC
     * @param vmresPool
     * @param dataStore
     * @param diskList
     * @param datastoreList
     * @param keepIdentity
     * @param esxHost
     * @param vmNewName
     * @param useVmNewName
     * @param recoverToOriginal
     * @param useDatastoreList
     * @return
     * @throws Exception
     */
	public  CreateVM_Details createVMwareVM(VirtualMachineConfigInfo vmConfigInfo, String esxDC, String vmresPool, String dataStore,
			String[] diskList, String[] datastoreList, Boolean keepIdentity, String esxHost, String vmNewName, Boolean useVmNewName, Boolean recoverToOriginal,
			Boolean useDatastoreList)
		throws Exception {
		
		// The moref is set on success and the error string on failure; lookup failures along the
		// way throw instead of filling the error string.
		CreateVM_Details vmDetails = new CreateVM_Details();
		ManagedObjectReference VMMoref=null;
		String dcName = null;
		
		// Restoring to the original location takes the datastore from the source .vmx path and
		// overrides any dataStore argument.
		if( recoverToOriginal ) {
			String vmPath = vmConfigInfo.getFiles().getVmPathName();
			dataStore = vmPropManager.getDataStoreFromPath(vmPath);
		}
		
		// A null or empty datacenter argument makes the helper derive the datacenter name from the
		// chosen datastore.
		if(( esxDC ==null) || (esxDC.length()==0)) {
			dcName = vmPropManager.GetDatacenterNameEx(dataStore);
		}
		else {
			dcName = esxDC;
		}
		ManagedObjectReference dcmor=null;

		//Get its child datacenter
		ArrayList<ManagedObjectReference> dcMors = vmPropManager.getDecendentMoRefs(null, "Datacenter");
		if(dcMors ==null) {
			log.error("No datacenters found.");
			throw new Exception("No datacenters found");
		}

		// Each datacenter is matched by exact, case-sensitive comparison of its moref value with
		// dcName, and the first match wins.
		for (int i=0;i<dcMors.size();i++) {
			if (dcMors.get(i).get_value().contentEquals(dcName)) {
				dcmor = dcMors.get(i);
				break;
			}
		}
		if(dcmor == null) {
			log.error( "createVMwareVM Failed : Datacenter " +  dcName + " not found." );
			throw new  Exception ("createVMwareVM Failed. Datacenter name not found");
		}

		// The host folder is used twice: to find the named host and to find the compute resource
		// that owns it.
		ManagedObjectReference hfmor = vmPropManager.getHostFolder(dcmor);
		
		//Get the requested host, falling back to the first host in the selected datacenter
		ManagedObjectReference hostmor = vmPropManager.getHost(hfmor, esxHost);
		if(hostmor == null )
		{
			hostmor = vmPropManager.getFirstDecendentMoRef(dcmor,"HostSystem");
		}

		//Get ComputedResource moref for the ESX
		ManagedObjectReference crmor = vmPropManager.getCRMor(hostmor, hfmor);
		// Without a compute resource there is no root resource pool to create the VM in, so the
		// method stops here.
		if(crmor ==null) {
			log.error("Virtual Machine Creation Failed: Computer Resource not found.");
			throw new  Exception ("Virtual Machine Creation Failed. Computer Resource is  not found");
		}
		
		// Starts from the compute resource's root pool. When vmresPool is given, descendant pools
		// are searched for an exact moref value match; with no match the root pool stays selected,
		// with no error.
		ManagedObjectReference resourcePool = null;
		if(vmresPool == null) {
			resourcePool = vmPropManager.getMoRefProp(crmor,"resourcePool");
		}
		else {
			resourcePool = vmPropManager.getMoRefProp(crmor,"resourcePool");
			if(resourcePool != null) {
			//Get its child resource pools
				ArrayList<ManagedObjectReference> resPools = vmPropManager.getDecendentMoRefs(resourcePool,"ResourcePool");
				if (resPools != null) {
					for (int index = 0; index < resPools.size() ; index++) {
						ManagedObjectReference resIndxPool = resPools.get(index);
						String trgtPool = resIndxPool.get_value();
						if(trgtPool.contentEquals(vmresPool)) {
							resourcePool = resIndxPool;
							break;
						}
					}
				}
			}
		}
		
		// The datacenter's VM folder is used only by the non-vApp createVM_Task call.
		ManagedObjectReference vmFolderMor = vmPropManager.getMoRefProp(dcmor, "vmFolder");
		
		// Building the spec also fills ht and moves KeyIndex forward as a side effect of
		// getDeviceSpec.
		VirtualMachineConfigSpec vmConfigSpec = createVirtualMachineConfigSpecFromConfigInfo(vmConfigInfo,
				dataStore, diskList, datastoreList, keepIdentity, esxHost,crmor,hostmor,vmNewName,useVmNewName,recoverToOriginal,useDatastoreList);

		if(vmConfigSpec == null) {
			log.error("vmConfigSpec is null");
			throw new  Exception ("createVMwareVM Failed. vmConfigSpec is null");
		}
		
		ManagedObjectReference taskmor;
		log.error( "Attmepting to create VM with resourcePool moref " +  resourcePool.get_value());
			
		// A vApp, or a pool nested inside one, must receive the VM through createChildVM_Task on
		// the pool; any other pool uses createVM_Task with the VM folder.
		if (checkifvApp(resourcePool)) {
			log.error( resourcePool.get_value() + " is a vApp or a child of vApp");
			taskmor = vmPropManager.getServiceInstance().createChildVM_Task(resourcePool, vmConfigSpec, hostmor);
		}
		else {
			log.error( resourcePool.get_value() + " is not a vApp.");
			taskmor = vmPropManager.getServiceInstance().createVM_Task(vmFolderMor, vmConfigSpec, resourcePool, hostmor);
		}
		
		// The task outcome comes back as text: a "Success" substring means success, timeout
		// wording gives a fixed message, and any other text is passed back unchanged as the error.
		String result = vmPropManager.getTaskError(taskmor);
		if(result.contains("Success")) {
						
			// A finished CreateVM task stores the new VM's moref in info.result.
			VMMoref = vmPropManager.getMoRefProp(taskmor,"info.result");
			if(VMMoref == null) {
				vmDetails.setErrorString("Unable to Retrieve VM moref. Virtual Machine  created.");
				vmDetails.setMoref(null);
			}
			else {
				vmDetails.setMoref(VMMoref);
				vmDetails.setErrorString(null);
			}
		} else {
			if (result.contains("timed out") || result.contains("Operation timed out")) {
				vmDetails.setErrorString("VM creation task got timed out.");
				vmDetails.setMoref(null);
			} else {
				log.error("Error: Failed to create virtual machine. ");
				vmDetails.setErrorString(result);
				vmDetails.setMoref(null);
			}			
		}
		return vmDetails;
	}

	/**
	 * Walks up the pool tree. A pool with a vAppConfig property is a vApp; otherwise the parent is
	 * checked while it differs from the owning compute resource, which ends the walk at the root
	 * pool. For example, pool A under vApp V has no vAppConfig and a parent V that is not the
	 * owner, so V is checked and true is returned.
	 */
	private boolean checkifvApp(ManagedObjectReference resourcePool) throws Exception
	{
		boolean bRet =false;
		VAppConfigInfo vappConfig = (VAppConfigInfo)vmPropManager.getDynamicProperty(resourcePool, "vAppConfig");
		if(vappConfig != null )
		{
			return true;
		}
		ManagedObjectReference parentPool = vmPropManager.getMoRefProp(resourcePool, "parent");
			
		ManagedObjectReference owner = vmPropManager.getMoRefProp(resourcePool, "owner");
			
		if(!parentPool.get_value().contentEquals(owner.get_value())) {
			bRet = checkifvApp(parentPool);
		}
		return bRet;
	}
	
	/**
	 * Copies the arguments into vmconfig and the nics and diskDevices fields, chooses the
	 * controllers, creates the VM, then writes disk URLs back into arcVirtualDisks and returns the
	 * instance UUID and the final name.
	 */
	public CAVMDetails createVMwareVM(VMwarePropertyManager propManager, String vmName, long memoryMB, int cpuCount,
			String guestID, String vmVersion, String datastoreOfVM, String esxHost, String dcName,
			ArrayList<CAVirtualDisk> arcVirtualDisks, ArrayList<CAVirtualNICCard> arcvirtualNics,
			String resourcePool,Boolean isUEFI) 
		throws Exception {
		
		
		CAVMDetails vmDetails=null;
		ArrayList<String> vmDisks = null;
		vmconfig = new ARCVmConfig();
		esxDetails = new ArcESXVCNode();
		diskDevices = arcVirtualDisks;
		nics = arcvirtualNics;
		vmPropManager = propManager;
		
		
		vmconfig.setCpuCount(cpuCount);
		vmconfig.setDatastoreOfVM(datastoreOfVM);
		vmconfig.setEsxHost(esxHost);
		vmconfig.setGuestID(guestID);
		vmconfig.setMemoryMB(memoryMB);
		vmconfig.setVmName(vmName);
		vmconfig.setVmVersion(vmVersion);
		// Both controller choices start cleared, so a VM with no disks gets no SCSI adapter spec.
		vmconfig.setIDEDiskController(false);
		vmconfig.setSCSIDiskController(null);
		vmconfig.setDcNameString(dcName);
		vmconfig.setresPoolString(resourcePool);
		vmconfig.setIsUEFI(isUEFI);
		
		//*** Getting Controller Type ***
		
		if(diskDevices != null) {
			// Any IDE disk sets the IDE flag and any other disk selects the LSI Logic SCSI
			// controller, so a mixed list sets both. For example, [IDE, SCSI] gives IDE true and
			// SCSI "VirtualLsiLogicController".
			for(int i=0; i<diskDevices.size();i++) {
				CAVirtualDisk arcDiskDevice = diskDevices.get(i);
				if (arcDiskDevice.getDiskController().equalsIgnoreCase("IDE")) {
					vmconfig.setIDEDiskController(true);
					if(log.isDebugEnabled()) {
						log.debug("Setting The IDE Controller");
					}
				} else {
					if(log.isDebugEnabled()) {
						log.debug("Setting the VirtualLsiLogicController controller");
					}
					vmconfig.setSCSIDiskController("VirtualLsiLogicController");
				}
			}
		}
		//***********************************
		
		
		ManagedObjectReference VMMoref = createVM();
		
		if( VMMoref != null ) { 
		
			// URLs are assigned by position, so the i-th URL the helper returns goes to the i-th
			// entry of arcVirtualDisks; the list returned must be no longer than arcVirtualDisks.
			vmDisks = vmPropManager.getVMDiskUrls(VMMoref);
			for (int i=0;i<vmDisks.size();i++) {
	    		arcVirtualDisks.get(i).setDiskURL(vmDisks.get(i));
				if(log.isDebugEnabled()) {
					log.debug("Disk " + i + ":" + vmDisks.get(i)) ;
				}
	    	}
			
			// The instance UUID is required for the result, so a missing one throws even though
			// the VM now exists.
			String vmInstUUID = vmPropManager.getProp(VMMoref,"config.instanceUuid");
			if(vmInstUUID == null ) {
				log.error("Unable to get instance UUID. Virtual Machine  Created.");
				throw new Exception ("Unable to get instance UUID. Virtual Machine Created.");
			}
			String newvmName = null;
			// The name is read back because createVM may have added a timestamp suffix to avoid a
			// clash.
			newvmName = vmPropManager.getProp(VMMoref, "config.name");
			vmconfig.setVmName(newvmName);
			
			vmDetails = new CAVMDetails();
			vmDetails.setUuid(vmInstUUID);
			vmDetails.setVmName(newvmName);
		}else {
			log.error("Unable to Retrieve VMMoref");
			throw new Exception ("unable to get VM MOREFID.");
		} 
		return vmDetails;
	}
	
	/**
	 * Follows the same inventory resolution as the config-info path but reads its inputs from
	 * vmconfig, has no fallback host and throws on every failure instead of returning an error
	 * string.
	 */
	private ManagedObjectReference createVM() throws Exception {
		ManagedObjectReference VMMoref = null;
		
		String dcName = vmconfig.getDcNameString();
		String resPool = vmconfig.getresPoolString();
		ManagedObjectReference dcmor=null;

		//Get its child datacceenter
		ArrayList<ManagedObjectReference> dcMors = vmPropManager.getDecendentMoRefs(null, "Datacenter");
		if(dcMors ==null) {
			log.error("No datacenters found.");
			throw new Exception("No datacenters found");
		}

		for (int i=0;i<dcMors.size();i++) {
			if (dcMors.get(i).get_value().contentEquals(dcName)) {
				dcmor = dcMors.get(i);
				break;
			}
		}
		if(dcmor == null) {
			log.error("Virtual Machine Creation Failed: Datacenter " +  dcName + " not found.");
			throw new  Exception ("Virtual Machine Creation Failed. Datacenter name not found");
		}

		// The host folder is used twice: to look up vmconfig's ESX host and to find its compute
		// resource.
		ManagedObjectReference hfmor = vmPropManager.getHostFolder(dcmor);

		//Get the requested host in the selected datacenter
		ManagedObjectReference hostmor = vmPropManager.getHost(hfmor, vmconfig.getEsxHost());

		//Get ComputedResource moref for the ESX
		ManagedObjectReference crmor = vmPropManager.getCRMor(hostmor, hfmor);
		// The compute resource supplies the root resource pool, so creation cannot go on without
		// it.
		if(crmor ==null) {
			log.error("Virtual Machine Creation Failed: Computer Resource not found.");
			throw new  Exception ("Virtual Machine Creation Failed. Computer Resource is  not found");
		}
		
		// Root pool of the compute resource unless a descendant pool's moref value exactly matches
		// resPool; an unmatched name silently keeps the root pool.
		ManagedObjectReference resourcePool = null;
		if(resPool == null) {
			resourcePool = vmPropManager.getMoRefProp(crmor,"resourcePool");
		}
		else {
			resourcePool = vmPropManager.getMoRefProp(crmor,"resourcePool");
			if(resourcePool != null) {
			//Get its child resource pools
				ArrayList<ManagedObjectReference> resPools = vmPropManager.getDecendentMoRefs(resourcePool,"ResourcePool");
				if (resPools != null) {
					for (int index = 0; index < resPools.size() ; index++) {
						ManagedObjectReference resIndxPool = resPools.get(index);
						String trgtPool = resIndxPool.get_value();
						if(trgtPool.contentEquals(resPool)) {
							resourcePool = resIndxPool;
							break;
						}
					}
				}
			}
		}

		// Needed only for the createVM_Task branch when the pool is not a vApp.
		ManagedObjectReference vmFolderMor = vmPropManager.getMoRefProp(dcmor, "vmFolder");

		// Gives a spec that holds only the file location and device changes; identity, sizing and
		// extra config are set below.
		VirtualMachineConfigSpec vmConfigSpec = createVMConfigSpec(crmor,hostmor);

		// Looks across the inventory for a VM with the same name; on a hit the current
		// System.currentTimeMillis() value in parentheses is added, e.g. "web01" becomes
		// "web01(123456789)".
		String vmFinalName = vmconfig.getVmName();
		boolean foundVMName = false;
		ManagedObjectReference vmMor = vmPropManager.getDecendentMoRef(null, "VirtualMachine", vmconfig.getVmName());
		if (vmMor != null) {
			foundVMName = true;
		}

		if (foundVMName) {
			//append a timestamp so the new VM name does not clash with the existing one
			vmFinalName += "(" + String.valueOf(System.currentTimeMillis()) + ")";
			if(log.isDebugEnabled()) {
				log.debug("VM name is found. Creating the VM with new name " + vmFinalName);
			}
		}

		vmConfigSpec.setName(vmFinalName);
		// Every VM created this way gets the same fixed annotation text.
		vmConfigSpec.setAnnotation("VirtualMachine Annotation");
		vmConfigSpec.setMemoryMB(vmconfig.getMemoryMB());
		vmConfigSpec.setNumCPUs(vmconfig.getCpuCount());
		vmConfigSpec.setGuestId(vmconfig.getGuestID());
		vmConfigSpec.setVersion(vmconfig.getVmVersion());

		//Addiing extra config option values
		
		if (!vmconfig.getIsUEFI()) {
			OptionValue[] options = new OptionValue[1];
			options[0] = new OptionValue();
			options[0].setKey("VCM");
			options[0].setValue("true");
			vmConfigSpec.setExtraConfig(options);
		
		} else {
			OptionValue[] options = new OptionValue[2];
			options[0] = new OptionValue();
			options[0].setKey("VCM");
			options[0].setValue("true");
			options[1] = new OptionValue();
			options[1].setKey(VM_FIRMWARE_KEY);
			options[1].setValue(VM_FIREWARE_UEFI);
			vmConfigSpec.setExtraConfig(options);
		}
		ManagedObjectReference taskmor;

		log.error( "Attmepting to create VM with resourcePool moref " +  resourcePool.get_value());	
		
		// Same vApp rule as the config-info path: a vApp pool needs createChildVM_Task, any other
		// pool uses createVM_Task in the datacenter VM folder.
		if (checkifvApp(resourcePool)) {
			log.error( resourcePool.get_value() + " is a vApp or a child of vApp");
			taskmor = vmPropManager.getServiceInstance().createChildVM_Task(resourcePool, vmConfigSpec, hostmor);
		}
		else {
			log.error( resourcePool.get_value() + " is not a vApp.");
			taskmor = vmPropManager.getServiceInstance().createVM_Task(vmFolderMor, vmConfigSpec, resourcePool, hostmor);
		}
		
		// Unlike the config-info path, only a pass or fail flag comes back, so any failure becomes
		// a generic exception.
		boolean result = vmPropManager.getTaskInfo(taskmor);
		
		if(result) {
			if(log.isDebugEnabled()) {
				log.debug("Virtual Machine " +vmconfig.getVmName() + " created Successfuly");
			}

			// A finished task stores the new VM moref in info.result; a missing value throws even
			// though the VM was created.
			VMMoref = vmPropManager.getMoRefProp(taskmor,"info.result");
			if(VMMoref == null) {
				log.error("Unable to Retrieve Vmmor. Virtual Machine created.");
				throw new Exception ("Unable to Retrieve Vmmor. Virtual Machine  created.");
			}
		} else {
			log.error("Error: Virtual Machine " +vmconfig.getVmName() + " creation failed");
			throw new Exception ("Virtual Machine Creation Failed.");
		}
		return VMMoref;
	}
	
	/**
	 * 
	 * @param computeResMor
	 * @param hostMor
	 * @param datastoreVolume
	 * @param diskList
	 * @param datastoreList
	 * @param vmConfigInfodevice
	 * @param keepIdentity
	 * @param recoverToOriginal
	 * @param useDatastoreList
	 * @return
	 */
	public VirtualDeviceConfigSpec[] getDeviceSpec(ManagedObjectReference computeResMor,ManagedObjectReference hostMor, String datastoreVolume,
			String[] diskList,String[] datastoreList,VirtualDevice[] vmConfigInfodevice,Boolean keepIdentity,Boolean recoverToOriginal,
			Boolean useDatastoreList ) {
		
		/**
		 * Here we have to compare the default list of devices with the current device
		*/
		VirtualDeviceConfigSpec[] vmDeviceSpec = null;
        // Devices the host would create by default for a new VM on this compute resource; only
        // devices beyond these are added.
        VirtualDevice[] defaultDevices = vmPropManager.getDefaultDevices(computeResMor,hostMor);
                                        
		// Must run before the loop: it records old-to-new keys for matched default controllers in
		// ht, which the later device specs look up.
		VirtualDevice[] devicesToCreate = getNonDefaultDevices(defaultDevices, vmConfigInfodevice);
		int noDevices = devicesToCreate.length;
		List<VirtualDeviceConfigSpec> list = new ArrayList<VirtualDeviceConfigSpec>();
		VirtualDeviceConfigSpec  tempDeviceSpec = new VirtualDeviceConfigSpec();
		
		// Specs follow the order of the source device array, so a controller must be mapped, by
		// default matching or by its SCSI branch, before any device that refers to it.
		for(int i=0;i<noDevices;i++) {
			
			tempDeviceSpec = createVirtualDeviceConfigSpec(devicesToCreate[i],datastoreVolume,diskList,datastoreList,recoverToOriginal,useDatastoreList);
			// Skipped or unsupported devices come back null and are dropped, so the result can be
			// shorter than devicesToCreate.
			if(tempDeviceSpec != null ) {
				list.add(tempDeviceSpec);
			}
		}
		vmDeviceSpec = list.toArray(new VirtualDeviceConfigSpec[list.size()]);
		return vmDeviceSpec;
	}
	// Create an empty device configuration spec with the add operation.
	public VirtualDeviceConfigSpec createConfigSpecObject() {
		// Every spec built here adds a device; callers set the device and, for disks, the file
		// operation.
		VirtualDeviceConfigSpec deviceConfigSpec = new VirtualDeviceConfigSpec();
		deviceConfigSpec.setOperation(VirtualDeviceConfigSpecOperation.add);
		return deviceConfigSpec;
	}
	
	// Getting Non Default Devices
	public VirtualDevice [] getNonDefaultDevices(VirtualDevice[] defaultDevices,VirtualDevice[] vmConfigInfodevice) {
		// A null source list gives null; a null default list returns the source array as is and
		// records nothing in ht.
		if(vmConfigInfodevice == null) {
			return null;
		}
		if(defaultDevices == null) {
			return vmConfigInfodevice;
		}
		int defDevLength = defaultDevices.length;
		int totalDevLength = vmConfigInfodevice.length;
		
		VirtualDevice [] nonDefDevices = new VirtualDevice[totalDevLength];
		int nonIndex = 0;
		for(VirtualDevice vmDevice : vmConfigInfodevice) {
		
			// check if the device is matching one of the default device
			boolean isDefDevice = false;
			// Devices are matched by class name, ignoring case, so any default of the same class
			// makes a source device count as default.
			String devType = vmDevice.getClass().getName();
			// keyVal ends as the key of the same-class default whose key equals the source key, or
			// else the last same-class default seen. For example, source IDE key 201 with defaults
			// 200 and 201 maps to 201; source key 202 maps to the last IDE default.
			int keyVal = 0;
			for(VirtualDevice vmDefaultDevice : defaultDevices) {
				if(devType.equalsIgnoreCase(vmDefaultDevice.getClass().getName())) {
					 isDefDevice = true;
					 keyVal = vmDefaultDevice.getKey();
					 if( vmDefaultDevice.getKey() == vmDevice.getKey())
					 {
						 break;
					 }
				}
			}
			// A mapping is recorded only when the matched default has a positive key.
			if( keyVal > 0  )
			{
				ht.put(vmDevice.getKey(), keyVal);
			}
            if ( !isDefDevice ) {
            	nonDefDevices[nonIndex++] = vmDevice;
            }
		}
		// The scratch array was sized for every source device, so it is cut down to the
		// non-default count; none gives a zero-length array.
		if(nonIndex > 0 ) {
			VirtualDevice[] retNonDefDevices = new VirtualDevice[nonIndex];
			for(int i=0;i<nonIndex;i++) {
				retNonDefDevices[i] = nonDefDevices[i];
			}
			return retNonDefDevices;
		}
		return new VirtualDevice[0];
	}
	
	
	/**
	 * Chooses a branch by the short type name from getDeviceType and returns an add spec, or null
	 * for a skipped or unhandled device. Controller, NIC, CD-ROM, floppy and USB devices are the
	 * source objects with their keys changed; disks are rebuilt as new VirtualDisk objects.
	 */
	public  VirtualDeviceConfigSpec createVirtualDeviceConfigSpec(VirtualDevice virtDevice, String datastoreVolume,String[] diskList,
				String[] datastoreList,Boolean recoverToOriginal,Boolean useDatastoreList) 
	{
		log.debug("Virtual Device Class : " + virtDevice.getClass().getName());
		
		String devClassType = virtDevice.getClass().getName();
		boolean isVRDMDisk = false;
		String devType =  vmPropManager.getDeviceType(devClassType);
		log.debug("Device Type : " + devType);
		
		if(devType.equalsIgnoreCase("VirtualLsiLogicController")||
		   devType.equalsIgnoreCase("VirtualBusLogicController") ||
		   devType.equalsIgnoreCase("VirtualLsiLogicSASController") || 
		   devType.equalsIgnoreCase("ParaVirtualSCSIController")) 
		{
			log.debug("Handling Device Controller");
			
			// The new key comes from the SCSI base and the counter, and old to new is recorded so
			// disks and CD-ROMs on this controller can find it. For example, with KeyIndex 1000,
			// old key 1000 maps to base minus 1000 and KeyIndex becomes 1001.
			int newKey = controllerKey.SCSCICONTROLLERKEY.keyValue - KeyIndex++;
			ht.put(virtDevice.getKey(), newKey);
			virtDevice.setKey(newKey);
			VirtualDeviceConfigSpec deviceConfigSpec = createConfigSpecObject();
			
			deviceConfigSpec.setDevice(virtDevice);
			return deviceConfigSpec;
			
		}
		else if(devType.equalsIgnoreCase("VirtualE1000")||
				devType.equalsIgnoreCase("VirtualPCNet32") ||
				devType.equalsIgnoreCase("VirtualVmxnet")  || 
				devType.equalsIgnoreCase("VirtualVmxnet2") ||
				devType.equalsIgnoreCase("VirtualVmxnet3"))  
		{
			log.debug("Handling Network Device");
			VirtualDeviceConfigSpec nicSpec = new VirtualDeviceConfigSpec();
			nicSpec.setOperation(VirtualDeviceConfigSpecOperation.add);
			
			VirtualEthernetCard nic = (VirtualEthernetCard)virtDevice;
			// check if the device type if DISTRIBUTED VIRTUAL PORTs
			if(virtDevice.getBacking().getClass().getCanonicalName().indexOf("VirtualEthernetCardDistributedVirtualPortBackingInfo") != -1 )
			{
				// A NIC whose backing class name contains the distributed-port backing name is
				// dropped, and the VDS skip bit is set for the caller.
				CAVMwareVirtualInfrastructureManager.vmCreateMessageCodes |= SKIP_VDS_DEVICE_CONSTANT; 
				log.error("NIC is configured on Virtual Distributed Switch. Skipping the device.");
				return null;
			}
			
			// The source controller key must already be in ht, or the lookup gives no value to
			// convert.
			String strControllerkey = ht.get(virtDevice.getControllerKey()).toString();
			nic.setControllerKey(Integer.parseInt(strControllerkey));
			
			nic.setKey(controllerKey.NICKEY.keyValue - KeyIndex++);			
			
			// Keep the original MAC address only when the registry asks for it
			String retainMac = null;
			// A registry failure is printed and treated the same as a missing value.
			try {
				RegUtils registry = new RegUtils();
				int handle = registry.openKey(D2DREGISTRY_ROOT);
				if (handle != 0) {
					retainMac = registry.getValue(handle, "RetainMACForVDDK");					
					registry.closeKey(handle);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			// Only a value of exactly "1" after trimming keeps the source address type; a missing
			// or other value sets "generated", so the server assigns a new MAC.
			if (null == retainMac) {
				retainMac = "";
			} else {
				retainMac = retainMac.trim();
			}
			if (!"1".equals(retainMac)) {
				nic.setAddressType("generated");
			}
			
			// Add the VirtualEthernetCard back to Virtual Device Configuration
			nicSpec.setDevice(nic);
			return nicSpec;
			
		}
		else if(devType.equalsIgnoreCase("VirtualCdrom"))
		{
			log.debug("Handling CDROM");
			VirtualDeviceConfigSpec cdSpec = createConfigSpecObject();
			
			// Only an ISO backing has its file name replaced with datastoreVolume, which
			// getDeviceSpec passes as the bracketed datastore; other CD backings keep their source
			// settings.
			VirtualCdrom cdrom = (VirtualCdrom) virtDevice;
			devClassType = cdrom.getBacking().getClass().getName();
			
			
			//Update the Device Backing Class with the correct File Name
			String cdromType =  vmPropManager.getDeviceType(devClassType);
			if(cdromType.equalsIgnoreCase("VirtualCdromIsoBackingInfo"))
			{
				VirtualCdromIsoBackingInfo cdDeviceBacking = (VirtualCdromIsoBackingInfo)cdrom.getBacking();
				cdDeviceBacking.setFileName(datastoreVolume);
			}  	
			
			// Same precondition as the NIC branch: the CD-ROM's controller must already be mapped
			// in ht.
			String strControllerkey = ht.get(virtDevice.getControllerKey()).toString();
			cdrom.setControllerKey(Integer.parseInt(strControllerkey));
			
			cdrom.setKey(controllerKey.CDROMKEY.keyValue - KeyIndex++);
			
			cdSpec.setDevice(cdrom);
			return cdSpec;
	
		}
		else if(devType.equalsIgnoreCase("VirtualDisk"))
		{
			log.debug("Handling Virtual Disk");
			
			VirtualDeviceConfigSpec diskSpec = createConfigSpecObject();
			// The create file operation makes a new disk file instead of attaching the source
			// file.
			diskSpec.setFileOperation(VirtualDeviceConfigSpecFileOperation.create);
			
			VirtualDisk olddisk = (VirtualDisk)virtDevice;
			
			// A fresh disk is built with only selected fields copied; a backing type not listed
			// below keeps this bare placeholder backing.
			VirtualDisk disk = new VirtualDisk();
			disk.setBacking(new VirtualDeviceBackingInfo());
			
			// All four backings are built up front; only the one for the source's backing type is
			// filled and attached.
			VirtualDiskFlatVer1BackingInfo vFlatVer1BackInfo = new VirtualDiskFlatVer1BackingInfo();
			VirtualDiskFlatVer2BackingInfo vFlatVer2BackInfo = new VirtualDiskFlatVer2BackingInfo();
			VirtualDiskSparseVer1BackingInfo vSparseVer1BackInfo = new VirtualDiskSparseVer1BackingInfo();
			VirtualDiskSparseVer2BackingInfo vSparseVer2BackInfo = new VirtualDiskSparseVer2BackingInfo();

			devClassType = olddisk.getBacking().getClass().getName();
			
			//Update the Device Backing Class with the correct File Name
			String diskType = vmPropManager.getDeviceType(devClassType);
			
			log.debug("Disk Type : " + diskType);
			
			// Each backing type follows the same rules: independent disks are skipped with a bit
			// set; otherwise the file name is the source datastore when restoring to the original
			// location, the datastore matched through diskList and datastoreList when that option
			// is on (falling back to datastoreVolume), and datastoreVolume in every other case.
			if((diskType.equalsIgnoreCase("VirtualDiskFlatVer1BackingInfo")) ||
			  (diskType.equalsIgnoreCase("VirtualDiskFlatVer2BackingInfo"))  ||
			  (diskType.equalsIgnoreCase("VirtualDiskSparseVer1BackingInfo"))||
			  (diskType.equalsIgnoreCase("VirtualDiskSparseVer2BackingInfo"))|| 
			  (diskType.equalsIgnoreCase("VirtualDiskRawDiskMappingVer1BackingInfo"))
			  ) 
			{
				if(diskType.equalsIgnoreCase("VirtualDiskFlatVer1BackingInfo"))
				{
					String diskMode = ((VirtualDiskFlatVer1BackingInfo)olddisk.getBacking()).getDiskMode();
					// Independent persistent and nonpersistent disks are not recreated; the skip
					// bit tells the caller they were left out.
					if(diskMode.equalsIgnoreCase("independent_nonpersistent")|| diskMode.equalsIgnoreCase("independent_persistent"))
					{
						CAVMwareVirtualInfrastructureManager.vmCreateMessageCodes |= SKIP_INDEPENDENT_DEVICE_CONSTANT;	
						log.debug("Skipping Independent disk"); 
						return null;
					}
					else if( recoverToOriginal ) {
						String path = ((VirtualDiskFlatVer1BackingInfo)olddisk.getBacking()).getFileName();
						String origDatastore = vmPropManager.getDataStoreinBracket(vmPropManager.getDataStoreFromPath(path));
						vFlatVer1BackInfo.setFileName(origDatastore);
						log.debug("recoverToOriginal setting filename as " + origDatastore);
					}
					else if( useDatastoreList )
					{
						String path = ((VirtualDiskFlatVer1BackingInfo)olddisk.getBacking()).getFileName();
						// The helper matches the source file path against diskList to pick the
						// datastore at the same position in datastoreList; a null result falls
						// back to datastoreVolume.
						String newDatastore = vmPropManager.getDataStoreFromMatchingPath(path, diskList, datastoreList);
						if( newDatastore != null ) {
							String newDatastoreInBracket = vmPropManager.getDataStoreinBracket(newDatastore);
							vFlatVer1BackInfo.setFileName(newDatastoreInBracket);
							log.debug("useDatastoreList setting filename as " + newDatastoreInBracket);
						} else {
							vFlatVer1BackInfo.setFileName(datastoreVolume);
							log.debug("useDatastoreList [newDatastore is null] setting filename as " + datastoreVolume);
						}
					}
					else
					{
						vFlatVer1BackInfo.setFileName(datastoreVolume);
						log.debug("setting filename as " + datastoreVolume);
					}
						
					vFlatVer1BackInfo.setDiskMode(((VirtualDiskFlatVer1BackingInfo)olddisk.getBacking()).getDiskMode());
					// Parent and content ID are cleared so the new disk does not join the source's
					// disk chain.
					vFlatVer1BackInfo.setParent(null);
					vFlatVer1BackInfo.setContentId(null);
					// Set the Backing to Virtual Disk Object.
					disk.setBacking(vFlatVer1BackInfo);
				}
				if(diskType.equalsIgnoreCase("VirtualDiskFlatVer2BackingInfo"))
				{
					String diskMode = ((VirtualDiskFlatVer2BackingInfo)olddisk.getBacking()).getDiskMode();
					if(diskMode.equalsIgnoreCase("independent_nonpersistent")|| diskMode.equalsIgnoreCase("independent_persistent"))
					{
						CAVMwareVirtualInfrastructureManager.vmCreateMessageCodes |= SKIP_INDEPENDENT_DEVICE_CONSTANT;	
						log.debug("Skipping Independent disk"); 
						return null;
					}
					else if( recoverToOriginal ) {
						String path = ((VirtualDiskFlatVer2BackingInfo)olddisk.getBacking()).getFileName();
						String origDatastore = vmPropManager.getDataStoreinBracket(vmPropManager.getDataStoreFromPath(path));
						vFlatVer2BackInfo.setFileName(origDatastore);
						log.debug("recoverToOriginal setting filename as " + origDatastore);
					}	
					else if( useDatastoreList )
					{
						String path = ((VirtualDiskFlatVer2BackingInfo)olddisk.getBacking()).getFileName();
						String newDatastore = vmPropManager.getDataStoreFromMatchingPath(path, diskList, datastoreList);
						if( newDatastore != null ) {
							String newDatastoreInBracket = vmPropManager.getDataStoreinBracket(newDatastore);
							vFlatVer2BackInfo.setFileName(newDatastoreInBracket);
							log.debug("useDatastoreList setting filename as " + newDatastoreInBracket);
						} else {
							vFlatVer2BackInfo.setFileName(datastoreVolume);
							log.debug("useDatastoreList [newDatastore is null] setting filename as " + datastoreVolume);
						}
					}
					else
					{
						vFlatVer2BackInfo.setFileName(datastoreVolume);
						log.debug("setting filename as " + datastoreVolume);
					}
					vFlatVer2BackInfo.setDiskMode(((VirtualDiskFlatVer2BackingInfo)olddisk.getBacking()).getDiskMode());
					vFlatVer2BackInfo.setParent(null);
					vFlatVer2BackInfo.setContentId(null);
					vFlatVer2BackInfo.setChangeId(null);
					// Thin provisioning follows the source disk for this backing type.
					vFlatVer2BackInfo.setThinProvisioned(((VirtualDiskFlatVer2BackingInfo)olddisk.getBacking()).getThinProvisioned());
					// Set the Backing to Virtual Disk Object.
					disk.setBacking(vFlatVer2BackInfo);
				}
				if(diskType.equalsIgnoreCase("VirtualDiskSparseVer1BackingInfo"))
				{
					// Sparse version 1 uses the same skip and placement rules as the flat
					// backings.
					String diskMode = ((VirtualDiskSparseVer1BackingInfo)olddisk.getBacking()).getDiskMode();
					if(diskMode.equalsIgnoreCase("independent_nonpersistent")|| diskMode.equalsIgnoreCase("independent_persistent"))
					{
						CAVMwareVirtualInfrastructureManager.vmCreateMessageCodes |= SKIP_INDEPENDENT_DEVICE_CONSTANT;	
						log.debug("Skipping Independent disk"); 
						return null;
					}
					else if( recoverToOriginal ) {
						String path = ((VirtualDiskSparseVer1BackingInfo)olddisk.getBacking()).getFileName();
						String origDatastore = vmPropManager.getDataStoreinBracket(vmPropManager.getDataStoreFromPath(path));
						vSparseVer1BackInfo.setFileName(origDatastore);
						log.debug("recoverToOriginal setting filename as " + origDatastore);
					}
					else if( useDatastoreList )
					{
						String path = ((VirtualDiskSparseVer1BackingInfo)olddisk.getBacking()).getFileName();
						String newDatastore = vmPropManager.getDataStoreFromMatchingPath(path, diskList, datastoreList);
						if( newDatastore != null ) {
							String newDatastoreInBracket = vmPropManager.getDataStoreinBracket(newDatastore);
							vSparseVer1BackInfo.setFileName(newDatastoreInBracket);
							log.debug("useDatastoreList setting filename as " + newDatastoreInBracket);
						} else {
							vSparseVer1BackInfo.setFileName(datastoreVolume);
							log.debug("useDatastoreList [newDatastore is null] setting filename as " + datastoreVolume);
						}
					}
					else
					{
						vSparseVer1BackInfo.setFileName(datastoreVolume);
						log.debug("setting filename as " + datastoreVolume);
					}
					vSparseVer1BackInfo.setDiskMode(((VirtualDiskSparseVer1BackingInfo)olddisk.getBacking()).getDiskMode());
					vSparseVer1BackInfo.setParent(null);
					vSparseVer1BackInfo.setContentId(null);
					// Set the Backing to Virtual Disk Object.
					disk.setBacking(vSparseVer1BackInfo);
				}
				if(diskType.equalsIgnoreCase("VirtualDiskSparseVer2BackingInfo"))
				{
					// Sparse version 2 uses the same rules, and its change ID is cleared as for
					// flat version 2.
					String diskMode = ((VirtualDiskSparseVer2BackingInfo)olddisk.getBacking()).getDiskMode();
					if(diskMode.equalsIgnoreCase("independent_nonpersistent")|| diskMode.equalsIgnoreCase("independent_persistent"))
					{
						CAVMwareVirtualInfrastructureManager.vmCreateMessageCodes |= SKIP_INDEPENDENT_DEVICE_CONSTANT;	
						log.debug("Skipping Independent disk"); 
						return null;
					}
					else if( recoverToOriginal ) {
						String path = ((VirtualDiskSparseVer2BackingInfo)olddisk.getBacking()).getFileName();
						String origDatastore = vmPropManager.getDataStoreinBracket(vmPropManager.getDataStoreFromPath(path));
						vSparseVer2BackInfo.setFileName(origDatastore);
						log.debug("recoverToOriginal setting filename as " + origDatastore);
					}
					else if( useDatastoreList )
					{
						String path = ((VirtualDiskSparseVer2BackingInfo)olddisk.getBacking()).getFileName();
						String newDatastore = vmPropManager.getDataStoreFromMatchingPath(path, diskList, datastoreList);
						if( newDatastore != null ) {
							String newDatastoreInBracket = vmPropManager.getDataStoreinBracket(newDatastore);
							vSparseVer2BackInfo.setFileName(newDatastoreInBracket);
							log.debug("useDatastoreList setting filename as " + newDatastoreInBracket);
						} else {
							vSparseVer2BackInfo.setFileName(datastoreVolume);
							log.debug("useDatastoreList [newDatastore is null] setting filename as " + datastoreVolume);
						}
					}
					else
					{
						vSparseVer2BackInfo.setFileName(datastoreVolume);
						log.debug("setting filename as " + datastoreVolume);
					}
					vSparseVer2BackInfo.setDiskMode(((VirtualDiskSparseVer2BackingInfo)olddisk.getBacking()).getDiskMode());
					vSparseVer2BackInfo.setParent(null);
					vSparseVer2BackInfo.setContentId(null);
					vSparseVer2BackInfo.setChangeId(null);
					// Set the Backing to Virtual Disk Object.
					disk.setBacking(vSparseVer2BackInfo);
				}
				if(diskType.equalsIgnoreCase("VirtualDiskRawDiskMappingVer1BackingInfo"))
				{
					// Physical-mode RDM is checked before disk mode, so a physical independent RDM
					// sets only the physical-RDM bit.
					String compatibilityMode = ((VirtualDiskRawDiskMappingVer1BackingInfo)olddisk.getBacking()).getCompatibilityMode();
					if( compatibilityMode.equalsIgnoreCase("physicalMode") ) {
						CAVMwareVirtualInfrastructureManager.vmCreateMessageCodes |= SKIP_PHYSICAL_RDM_DEVICE_CONSTANT;	
						log.debug("Skipping RDK disk in Physical Compatibility Mode");
						return null;
					}
					String diskMode = ((VirtualDiskRawDiskMappingVer1BackingInfo)olddisk.getBacking()).getDiskMode();
					if(diskMode.equalsIgnoreCase("independent_nonpersistent")|| diskMode.equalsIgnoreCase("independent_persistent"))
					{
						CAVMwareVirtualInfrastructureManager.vmCreateMessageCodes |= SKIP_INDEPENDENT_DEVICE_CONSTANT;	
						log.debug("Skipping Independent disk"); 
						return null;
					}
					else {
						isVRDMDisk = true;
						log.debug("Attempting to restore RDM disk in Virtual Compatibility Mode "
								+ " as normal disk...");	
					}
					
					// A virtual-mode RDM that reaches here is always rebuilt as a thin flat
					// version 2 disk, and this bit tells the caller so.
					CAVMwareVirtualInfrastructureManager.vmCreateMessageCodes |= RESTORE_VIRTUAL_RDM_DEVICE_DISK_CONSTANT;
			
					
					if( recoverToOriginal ) {
						String path = ((VirtualDiskRawDiskMappingVer1BackingInfo)olddisk.getBacking()).getFileName();
						String origDatastore = vmPropManager.getDataStoreinBracket(vmPropManager.getDataStoreFromPath(path));
						vFlatVer2BackInfo.setFileName(origDatastore);
						log.debug("recoverToOriginal setting filename as " + origDatastore);
					}
					else if( useDatastoreList )
					{
						String path = ((VirtualDiskRawDiskMappingVer1BackingInfo)olddisk.getBacking()).getFileName();
						String newDatastore = vmPropManager.getDataStoreFromMatchingPath(path, diskList, datastoreList);
						if( newDatastore != null ) {
							String newDatastoreInBracket = vmPropManager.getDataStoreinBracket(newDatastore);
							vFlatVer2BackInfo.setFileName(newDatastoreInBracket);
							log.debug("useDatastoreList setting filename as " + newDatastoreInBracket);
						} else {
							vFlatVer2BackInfo.setFileName(datastoreVolume);
							log.debug("useDatastoreList [newDatastore is null] setting filename as " + datastoreVolume);
						}
					}
					else
					{
						vFlatVer2BackInfo.setFileName(datastoreVolume);
						log.debug("setting filename as " + datastoreVolume);
					}
					
					vFlatVer2BackInfo.setDiskMode(((VirtualDiskRawDiskMappingVer1BackingInfo)olddisk.getBacking()).getDiskMode());
					vFlatVer2BackInfo.setParent(null);
					vFlatVer2BackInfo.setContentId(null);
					vFlatVer2BackInfo.setChangeId(null);
					// The converted RDM is always thin, whatever the source was.
					vFlatVer2BackInfo.setThinProvisioned(true);
					// Set the Backing to Virtual Disk Object.
					disk.setBacking(vFlatVer2BackInfo);
					
					log.debug("Added VirtualDiskRawDiskMappingVer1BackingInfo as VirtualDiskFlatVer2BackingInfo");
					
				}
			}
			
			// The new disk is connected with guest control off.
			VirtualDeviceConnectInfo vdeviceConnectInfo = new VirtualDeviceConnectInfo();
			vdeviceConnectInfo.setConnected(true);
			vdeviceConnectInfo.setAllowGuestControl(false);
			vdeviceConnectInfo.setConnected(true);
			disk.setConnectable(vdeviceConnectInfo);
			
			// A converted RDM gets one more KB than the source; for example 10485760 KB becomes
			// 10485761 KB.
			if( isVRDMDisk ) {
				disk.setCapacityInKB(olddisk.getCapacityInKB() + 1);
			}
			else {
				disk.setCapacityInKB(olddisk.getCapacityInKB()); 
			}
			// Shares are left unset in the new disk spec.
			disk.setShares(null);
			
			// Set the correct Key Value
			disk.setKey(controllerKey.DISKKEY.keyValue - KeyIndex++);
			// Same precondition as the other branches: the disk's source controller must already
			// be mapped in ht.
			String strControllerkey = ht.get(virtDevice.getControllerKey()).toString();
			disk.setControllerKey(Integer.parseInt(strControllerkey));
			
			// The source unit number is kept, so the disk sits in the same slot on its mapped
			// controller.
			disk.setUnitNumber(virtDevice.getUnitNumber());
		
			diskSpec.setDevice(disk);
			
			return diskSpec;
	
		}
		else if(devType.equalsIgnoreCase("VirtualFloppy") || devType.equalsIgnoreCase("VirtualUSBController"))
		{
			// Floppy and USB controller devices are reused with a translated controller key and a
			// new key.
			log.debug("Handling " + devType);
			VirtualDeviceConfigSpec defaultSpec = createConfigSpecObject();
			
			String strControllerkey = ht.get(virtDevice.getControllerKey()).toString();
			virtDevice.setControllerKey(Integer.parseInt(strControllerkey));
			virtDevice.setKey(controllerKey.DEVICEKEY.keyValue - KeyIndex++);
			defaultSpec.setDevice(virtDevice);
			return defaultSpec;
				
		}
		else
		{
			// Any other device type is dropped from the new VM.
			log.debug("Default case entered, returning NULL");	
			return null;
		}
	}
	
	/**
	 * This function will return the ConfigSpec for Virtual Machine Configuration Information 
	 * @param vmConfigInfo
	 * @param dataStore
	 * @param diskList
	 * @param datastoreList
	 * @param keepIdentity
	 * @param esxHost
	 * @param crmor
	 * @param hostmor
	 * @param vmNewName
	 * @param useVmNewName
	 * @param recoverToOriginal
	 * @param useDatastoreList
	 * @return
	 * @throws Exception
	 */
	public  VirtualMachineConfigSpec createVirtualMachineConfigSpecFromConfigInfo(VirtualMachineConfigInfo vmConfigInfo,String dataStore, 
			String[] diskList, String[] datastoreList,Boolean keepIdentity, String esxHost,
			ManagedObjectReference crmor,ManagedObjectReference hostmor, String vmNewName,Boolean useVmNewName,Boolean recoverToOriginal,
			Boolean useDatastoreList)
	throws Exception {
		// Copies most settings from the source config, but rebuilds the device list and file
		// location against the target datastore.
		VirtualMachineConfigSpec vmConfigSpec = new VirtualMachineConfigSpec();

		if(vmConfigSpec==null)
		{
			log.error("createVirtualMachineConfigSpecFromConfigInfo : New Failed: Error in creating VMConfigSpec.");
			throw new Exception("New Failed: Error in creating VMConfigSpec.\n");
		}
		
		// Retrieving the DataStore Information in Bracket.
		if( dataStore != null && dataStore.length() > 0 ) {
			// The given datastore is turned into the bracketed form by the helper.
			datastoreInfo = vmPropManager.getDataStoreinBracket(dataStore);
		}
		else {
			// With no datastore given, the bracketed prefix comes from the source .vmx path, from
			// the first '[' to the last ']'; for example "[ds1] vm/vm.vmx" gives "[ds1]".
			String vmPath = vmConfigInfo.getFiles().getVmPathName();
			int beginIndex = vmPath.indexOf('[');
			int endIndex = vmPath.lastIndexOf(']');
			datastoreInfo = vmPath.substring(beginIndex, endIndex + 1);
		}
		
		vmConfigSpec.setAlternateGuestName(vmConfigInfo.getAlternateGuestName());
		vmConfigSpec.setAnnotation(vmConfigInfo.getAnnotation());
		vmConfigSpec.setBootOptions(vmConfigInfo.getBootOptions());
		vmConfigSpec.setChangeVersion(vmConfigInfo.getChangeVersion());
		vmConfigSpec.setConsolePreferences(vmConfigInfo.getConsolePreferences());
		vmConfigSpec.setCpuAffinity(vmConfigInfo.getCpuAffinity());
		// The source CPU feature mask goes through the helper before it is set.
		vmConfigSpec.setCpuFeatureMask(vmPropManager.getCPUFeatureMask(vmConfigInfo.getCpuFeatureMask()));
		
		// This is where getDeviceSpec runs, filling ht and moving KeyIndex forward; datastoreInfo
		// must already be set.
		vmConfigSpec.setDeviceChange(getDeviceSpec(crmor,hostmor,datastoreInfo,diskList,datastoreList,vmConfigInfo.getHardware().getDevice(),
				keepIdentity,recoverToOriginal,useDatastoreList));
			
		
		// The source extra config is copied unchanged.
		vmConfigSpec.setExtraConfig(vmConfigInfo.getExtraConfig());
		// File locations are rebuilt from datastoreInfo, not taken from the source.
		vmConfigSpec.setFiles(vmPropManager.getVMFiles(datastoreInfo));
		vmConfigSpec.setFlags(vmConfigInfo.getFlags());
		vmConfigSpec.setFtInfo(vmConfigInfo.getFtInfo());
		vmConfigSpec.setGuestId(vmConfigInfo.getGuestId());
		// The source UUID is copied only when identity is kept; otherwise none is set in the spec.
		if ( keepIdentity) {
			vmConfigSpec.setUuid(vmConfigInfo.getUuid());
		}
		vmConfigSpec.setMemoryAffinity(vmConfigInfo.getMemoryAffinity());
		vmConfigSpec.setMemoryAllocation(vmConfigInfo.getMemoryAllocation());
		long memoryMB = vmConfigInfo.getHardware().getMemoryMB();
		
		vmConfigSpec.setMemoryMB(memoryMB);
		
		String vmOldName = vmConfigInfo.getName();
		// Chooses between the requested name and the source VM's name; unlike createVM, no name
		// clash check is made here.
		if ( useVmNewName ) {
			vmConfigSpec.setName(vmNewName);
			log.debug( "Setting the VM new name as " + vmNewName);
		}
		else {
			vmConfigSpec.setName(vmOldName);
			log.debug( "Preserving the VM old name as " + vmOldName);
		}
		vmConfigSpec.setNetworkShaper(vmConfigInfo.getNetworkShaper());
		vmConfigSpec.setNpivNodeWorldWideName(vmConfigInfo.getNpivNodeWorldWideName());
		vmConfigSpec.setNpivPortWorldWideName(vmConfigInfo.getNpivPortWorldWideName());
		vmConfigSpec.setNpivWorldWideNameType(vmConfigInfo.getNpivWorldWideNameType());
		vmConfigSpec.setNumCPUs(vmConfigInfo.getHardware().getNumCPU());
		vmConfigSpec.setPowerOpInfo(vmConfigInfo.getDefaultPowerOps());
		vmConfigSpec.setSwapPlacement(vmConfigInfo.getSwapPlacement());
		vmConfigSpec.setTools(vmConfigInfo.getTools());
		// The hardware version is the same as the source.
		vmConfigSpec.setVersion(vmConfigInfo.getVersion());

		return vmConfigSpec;
	}
	
	/**
	 * This Function will create VirtualMachine Configuration Spec for listed devices.
	 * @param computeResMor
	 * @param hostMor
	 * @return
	 */
	private VirtualMachineConfigSpec createVMConfigSpec(ManagedObjectReference computeResMor, ManagedObjectReference hostMor) {
		
		// Builds each device spec for this compute resource and host.
		DeviceSpecManager devSpecManager = new DeviceSpecManager(computeResMor,hostMor, vmPropManager);

		//Start holding the VM configuration spec
		VirtualMachineConfigSpec configSpec = new VirtualMachineConfigSpec();
		// Counts array slots: one each for a SCSI adapter, floppy and CD-ROM when present, plus
		// one per NIC and per disk. For example, two SCSI disks, one NIC, floppy and CD-ROM give
		// 1+1+1+1+2 = 6.
		int MaxVirtualDeviceConfigSpec = 0;

		//Pupulate the information about VM machine fiiles
		VirtualMachineFileInfo vmfi = new VirtualMachineFileInfo();
		// vmPathName is only the bracketed datastore.
		String datastoreVolume = vmPropManager.getDataStoreinBracket(vmconfig.getDatastoreOfVM());
		vmfi.setVmPathName(datastoreVolume);
		configSpec.setFiles(vmfi);

		VirtualDeviceConfigSpec scsiAdapterConfigSpec = null;
		String  scsiAdapterType = vmconfig.getSCSIDiskController();
		if ( scsiAdapterType != null ) {
			if(log.isDebugEnabled()) {
				log.debug("Addidng the SCSI controller");
			}
			// The adapter type comes from the disk loop in createVMwareVM.
			scsiAdapterConfigSpec = devSpecManager.getSCSIAdapterDeviceConfigSpec(scsiAdapterType);
			MaxVirtualDeviceConfigSpec++;
		}
		
		// The floppy spec is requested with argument 0.
		VirtualDeviceConfigSpec floppyConfigSpec = devSpecManager.getFLOPPYDeviceConfigSpec(0);
		if(floppyConfigSpec != null) {
			if(log.isDebugEnabled()) {
				log.debug("Addidng the Floppy Device");
			}
			MaxVirtualDeviceConfigSpec++;
		}

		// The CD-ROM spec is requested with argument 0.
		VirtualDeviceConfigSpec  cdromConfigSpec = devSpecManager.getCDROMDeviceConfigSpec(0);
		if (cdromConfigSpec != null) {
			MaxVirtualDeviceConfigSpec++;
		}

		if(nics != null ) {
			MaxVirtualDeviceConfigSpec += nics.size();
		}
		
		if( diskDevices != null) {
			MaxVirtualDeviceConfigSpec += diskDevices.size();
		}
		
		VirtualDeviceConfigSpec[] deviceConfigSpec = new VirtualDeviceConfigSpec[MaxVirtualDeviceConfigSpec];
		int deviceIndex = 0;
		// Specs go in this order: SCSI adapter, floppy, disks, CD-ROM, then NICs.
		if (scsiAdapterConfigSpec != null){
			deviceConfigSpec[deviceIndex++] = scsiAdapterConfigSpec;
		}

		if (floppyConfigSpec != null) {
			deviceConfigSpec[deviceIndex++] = floppyConfigSpec;
		}

		VirtualDeviceConfigSpec diskConfigSpec;
		if( diskDevices != null ) 
		{
			for (int i=0;i<diskDevices.size();i++) {
				CAVirtualDisk arcDiskDevice = diskDevices.get(i);
				// Each disk's controller name becomes the numeric type that
				// getVirtualDiskDeviceConfigSpec expects.
				int diskControllerType = getarcDiskControllerType(arcDiskDevice.getDiskController());
				diskConfigSpec = devSpecManager.getVirtualDiskDeviceConfigSpec(arcDiskDevice.getDiskDataStore(),
						arcDiskDevice.getThinProvisioning(), diskControllerType, arcDiskDevice.getCapacityinKB());
				if (diskConfigSpec != null) {
					if(log.isDebugEnabled()) {
						log.debug("Addidng DISK Device With Controller Type:" + diskControllerType);
					}
					deviceConfigSpec[deviceIndex++] = diskConfigSpec;
				}
			}
		}
		
		if (cdromConfigSpec!=null) {
			if(log.isDebugEnabled()) {
				log.debug("Addidng the CDROM Device");
			}
			deviceConfigSpec[deviceIndex++] = cdromConfigSpec;
		}

		// Adding network Spec. 
		if( nics != null ) 
		{
			for (int i=0;i<nics.size();i++) {
				
				CAVirtualNICCard vNic = nics.get(i);
				// Each NIC's label, network, address type, MAC and adapter type are passed
				// unchanged to the spec builder.
				VirtualDeviceConfigSpec nicConfigSpec = devSpecManager.getAddNICDeviceConfigSpec(vNic.getLabel(), vNic.getNetworkName(), vNic.getAddressType(), vNic.getMacAddress(), vNic.getadapter());				
				deviceConfigSpec[deviceIndex++] = nicConfigSpec;
				if(log.isDebugEnabled()) {
					log.debug("Addidng The NIC Device:" + "Label: "+vNic.getLabel() + "Network Name: "+vNic.getNetworkName() + "Address Type: " +
						vNic.getAddressType() + "Mac Address: " + vNic.getMacAddress() + "Adapter Type" + vNic.getadapter());
				}
			}
		}
		
		 configSpec.setDeviceChange(deviceConfigSpec);
		return configSpec;
	}
	
	// 2 for IDE disks, 1 for SCSI disks
	private int getarcDiskControllerType( String controllerVal) {
		
		// "IDE" is compared ignoring case; any other value gives 1.
		int controllerType = 0;
		
		if (controllerVal.equalsIgnoreCase("IDE")) {
			controllerType = 2;
		} else {
			controllerType = 1;
		}
		return controllerType;
	}
	
	/**
	 * Sets the manager, finds the VM by instance UUID and name, and returns the snapshot map from
	 * SnapshotManager.
	 */
	public Map<String, String> listVMSnapshots ( VMwarePropertyManager propManager, String vmname, String vmUUID ) throws Exception {
		
		Map<String, String> snapList = null;
		ManagedObjectReference vmMor = null;
		VMCreateInit(propManager);
		vmMor = vmPropManager.findVMInstUuid_vmname(vmUUID, vmname);
		SnapshotManager snapManager = new SnapshotManager();
		snapManager.snapshotManagerInit(vmPropManager);
		snapList = snapManager.getVMSnapshotList(vmMor);
		
		return snapList;
	}
	
	/**
	 * Same lookup as listVMSnapshots, but the map comes from getVMSnapshotListwithGUID.
	 */
	public Map<String, String> listVMSnapshotswithGUID ( VMwarePropertyManager propManager, String vmname, String vmUUID ) throws Exception {
		
		Map<String, String> snapList = null;
		ManagedObjectReference vmMor = null;
		VMCreateInit(propManager);
		vmMor = vmPropManager.findVMInstUuid_vmname(vmUUID, vmname);
		SnapshotManager snapManager = new SnapshotManager();
		snapManager.snapshotManagerInit(vmPropManager);
		snapList = snapManager.getVMSnapshotListwithGUID(vmMor);
		
		return snapList;
	}
	
	
	/**
	 * Finds the VM by instance UUID and name, then asks SnapshotManager for the parent of the
	 * named snapshot.
	 */
	public String getParentSnapshot ( VMwarePropertyManager propManager, String vmname, String vmUUID, String snapshotName) throws Exception {
		
		String parentSansphot = null;
		ManagedObjectReference vmMor = null;
		VMCreateInit(propManager);
		vmMor = vmPropManager.findVMInstUuid_vmname(vmUUID, vmname);
		SnapshotManager snapManager = new SnapshotManager();
		snapManager.snapshotManagerInit(vmPropManager);
		parentSansphot = snapManager.getParentSnapshot(vmMor, snapshotName);
		
		return parentSansphot;
	}
	
}
