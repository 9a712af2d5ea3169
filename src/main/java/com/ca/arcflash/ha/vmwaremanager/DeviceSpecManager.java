package com.ca.arcflash.ha.vmwaremanager;

import com.ca.arcflash.ha.vmwaremanagerIntf.NetworkAdapterType;
import com.vmware.vim25.Description;
import com.vmware.vim25.ManagedObjectReference;
import com.vmware.vim25.ParaVirtualSCSIController;
import com.vmware.vim25.VirtualBusLogicController;
import com.vmware.vim25.VirtualCdrom;
import com.vmware.vim25.VirtualCdromRemotePassthroughBackingInfo;
import com.vmware.vim25.VirtualDevice;
import com.vmware.vim25.VirtualDeviceConfigSpec;
import com.vmware.vim25.VirtualDeviceConfigSpecFileOperation;
import com.vmware.vim25.VirtualDeviceConfigSpecOperation;
import com.vmware.vim25.VirtualDisk;
import com.vmware.vim25.VirtualDiskFlatVer2BackingInfo;
import com.vmware.vim25.VirtualE1000;
import com.vmware.vim25.VirtualEthernetCard;
import com.vmware.vim25.VirtualEthernetCardNetworkBackingInfo;
import com.vmware.vim25.VirtualFloppy;
import com.vmware.vim25.VirtualFloppyDeviceBackingInfo;
import com.vmware.vim25.VirtualIDEController;
import com.vmware.vim25.VirtualLsiLogicController;
import com.vmware.vim25.VirtualLsiLogicSASController;
import com.vmware.vim25.VirtualPCNet32;
import com.vmware.vim25.VirtualSCSISharing;
import com.vmware.vim25.VirtualVmxnet2;
import com.vmware.vim25.VirtualVmxnet3;

import java.util.ArrayList;

import org.apache.log4j.Logger;

/**
 * 
 * Class for managing device specs. Class implementation contains all the methods for 
 * 1. Adding NIC to VM
 * 2. Adding of Floppy to VM
 * 3. Adding of CDROM to VM
 * 4. Adding SCSI/IDE vitual disk.
 *
 */

public class DeviceSpecManager{
	/**
	 * Each key counter counts down from its controllerKey base: the first call returns base - 1,
	 * the next base - 2. Specs built by one instance therefore get distinct keys.
	 */
	private int nicKey = 0;
	private int deviceKey = 0;
	/**
	 * Stays -1 until getSCSIAdapterDeviceConfigSpec runs. SCSI disks take this value as their
	 * controller key, so build the controller spec before any SCSI disk spec.
	 */
	private int scsiControllerKey = -1;   
	private int diskKey = 0;
	/**
	 * Unit counters start at 0 and only ever grow for the life of the instance.
	 */
	private int diskSCSIUnitNumber = 0;
	private int diskIDEUnitNumber = 0;
	private ManagedObjectReference computeResMor ;
	private ManagedObjectReference hostMor ;
	private VMwarePropertyManager vmPropManager = null;
	ArrayList<VirtualDevice> ideCtlr = null;
	private static Logger log = Logger.getLogger(DeviceSpecManager.class);
	/*
	 * Constructor for taking computerResource Mor and Host Mor along with VMwarepropertymanager class,
	 * which would be used for various operation in this class.
	 */

	public DeviceSpecManager(ManagedObjectReference compResMor,	ManagedObjectReference hMor, VMwarePropertyManager vmPropertyManager ) {
		computeResMor = compResMor;
		hostMor = hMor;
		vmPropManager = vmPropertyManager;
		// Fills ideCtlr from the host's default devices. The CD-ROM and IDE disk specs both depend
		// on this list.
		getIDECtrlr();
	}
	/*
	 * For handling the nick key for virtual nick devices which are used in the creation of Virtual machine Specs.  
	 */

	private int getNicKey(){
		// The counter is advanced before the subtraction, so the first NIC key is NICKEY.keyValue
		// - 1.
		nicKey++;
		return controllerKey.NICKEY.keyValue - nicKey;
	}

	/*
	 *  For handling keys for floppy devices.
	 */

	private int getDeviceKey(){
		deviceKey++;
		return controllerKey.DEVICEKEY.keyValue - deviceKey;
	}

	/*
	 * For handling the key for diks.
	 */

	private int getdiskKey(){
		diskKey++;
		return controllerKey.DISKKEY.keyValue - diskKey;
	}

	/**
	 * Returns the current value and then advances it, so the first call gives 0, then 1, and so
	 * on.
	 */
	private int getSCSIdiskUnitNumber(){
		return diskSCSIUnitNumber++;
	}
	
	private int getIDEdiskUnitNumber(){
		return diskIDEUnitNumber++;
	}
	/**
	 * Get NIC Device configuration spec for adding NIC card.
	 * @param label						nic card label
	 * @param networkName				network name of card
	 * @param addressType				addressType
	 * @param macAddress				mac address for nic
	 * @param networkAdapterType		model of network adapter card
	 * @return
	 */
	public VirtualDeviceConfigSpec getAddNICDeviceConfigSpec(String label, 
			String networkName, String addressType, String macAddress, NetworkAdapterType networkAdapterType) {
		VirtualDeviceConfigSpec nicSpec = null;
		VirtualEthernetCard nic  = null;
		
		// With a null network name nothing is built and no NIC key is used; the caller gets null.
		if(networkName != null){
			nicSpec = new VirtualDeviceConfigSpec();
			
			if(networkAdapterType == NetworkAdapterType.E1000)
				nic = new VirtualE1000();
			else if(networkAdapterType == NetworkAdapterType.VMXNET2)
				nic = new VirtualVmxnet2();
			else if(networkAdapterType == NetworkAdapterType.VMXNET3)
				nic = new VirtualVmxnet3();
			else 
				nic = new VirtualPCNet32();
			
			VirtualEthernetCardNetworkBackingInfo nicBacking = new VirtualEthernetCardNetworkBackingInfo();
			Description decription = new Description();
			decription.setLabel(label);
			decription.setSummary("Created by ARCserve Dynamic Recovery - HA");
			nicBacking.setDeviceName(networkName);
			// The MAC is applied only when one is supplied.
			if(macAddress!= null)
				nic.setMacAddress(macAddress);
			if(addressType != null){
				if(addressType.equalsIgnoreCase("manual") && macAddress==null){
					nic.setAddressType("generated");
				}else
					nic.setAddressType(addressType);
			}else
				nic.setAddressType("generated");
			nic.setDeviceInfo(decription);
			nic.setBacking(nicBacking);
			// A key is taken only on this success path, so a rejected call leaves the NIC sequence
			// unchanged.
			nic.setKey(getNicKey());
			nicSpec.setDevice(nic);
			nicSpec.setOperation(VirtualDeviceConfigSpecOperation.add);
			
			return nicSpec;
		}else{
			log.error("Network name is not valid.");
			return null;
		}
	}
	/*
	 * Get Virtual devices for the type of SCSCI controller.
	 */
	private VirtualDevice getSCSIAdapterDevice(String adapterType) {

		VirtualDevice virtDevice = null;

		if(adapterType.equalsIgnoreCase("VirtualLsiLogicController")){
			VirtualLsiLogicController virtLsiLogicCtrl = new VirtualLsiLogicController();
			virtLsiLogicCtrl.setSharedBus(VirtualSCSISharing.noSharing);
			virtDevice = virtLsiLogicCtrl;
		} else if(adapterType.equalsIgnoreCase("VirtualBusLogicController")){
			VirtualBusLogicController virtBusLogicCtrl = new VirtualBusLogicController();
			virtBusLogicCtrl.setSharedBus(VirtualSCSISharing.noSharing);
			virtDevice = virtBusLogicCtrl;
		} else if(adapterType.equalsIgnoreCase("VirtualLsiLogicSASController")){
			VirtualLsiLogicSASController virtLsiLogicSASCtrl = new VirtualLsiLogicSASController();
			virtLsiLogicSASCtrl.setSharedBus(VirtualSCSISharing.noSharing);
			virtDevice = virtLsiLogicSASCtrl;
		} else if (adapterType.equalsIgnoreCase("ParaVirtualSCSIController")) {
			ParaVirtualSCSIController virtParaVirtSCSICtrl = new ParaVirtualSCSIController();
			virtParaVirtSCSICtrl.setSharedBus(VirtualSCSISharing.noSharing);
			virtDevice = virtParaVirtSCSICtrl;
		} else {
			VirtualBusLogicController vBusLogicCtrl = new VirtualBusLogicController();
			vBusLogicCtrl.setSharedBus(VirtualSCSISharing.noSharing);
			virtDevice = vBusLogicCtrl;
		}
		return virtDevice;
	}
	/** 
	 * Creates Device spec for SCSCI Controllers.
	 * @param adapterType	the type of SCSCI Controller.
	 * @return
	 */
	public VirtualDeviceConfigSpec getSCSIAdapterDeviceConfigSpec(String adapterType) {
		// Always the same fixed key, so repeated calls produce controllers with identical keys.
		// Every SCSI disk built afterwards points to this key.
		scsiControllerKey = controllerKey.SCSCICONTROLLERKEY.keyValue;
		VirtualDevice virtDevice = getSCSIAdapterDevice(adapterType);
		virtDevice.setKey(scsiControllerKey);
		VirtualDeviceConfigSpec deviceConfigSpec = new VirtualDeviceConfigSpec();
		deviceConfigSpec.setOperation(VirtualDeviceConfigSpecOperation.add);
		deviceConfigSpec.setDevice(virtDevice);
		return deviceConfigSpec;
	}
	/*
	 * Collects the IDE controllers among the default devices of the compute resource and host.
	 */
	private void getIDECtrlr(){
		ideCtlr =  new ArrayList<VirtualDevice>();
		VirtualDevice[] defaultDevices  = 	vmPropManager.getDefaultDevices(computeResMor, hostMor);
		for(int di = 0; di < defaultDevices.length ; di++){
			// Only IDE controllers are kept, in the order the host returns them. Index 0 is used
			// for the CD-ROM and the first IDE disk.
			if(defaultDevices[di] instanceof VirtualIDEController){
				ideCtlr.add(defaultDevices[di]);
			}
		}
	}
	
	/**
	 * Creates Floppy to VM.
	 * @return
	 */
	public VirtualDeviceConfigSpec getFLOPPYDeviceConfigSpec(int index){
		// For example, index 0 gives the backing device name "floppy0".
		String device = "floppy"+index;
		VirtualDeviceConfigSpec floppySpec = null;
		floppySpec = new VirtualDeviceConfigSpec();
		floppySpec.setOperation(VirtualDeviceConfigSpecOperation.add);
		VirtualFloppy floppy = new VirtualFloppy();
		VirtualFloppyDeviceBackingInfo flpBacking = new VirtualFloppyDeviceBackingInfo();
		flpBacking.setDeviceName(device);
		floppy.setBacking(flpBacking);
		// Floppies draw keys from their own counter, separate from disks and NICs.
		floppy.setKey(getDeviceKey());
		floppySpec.setDevice(floppy);
		return floppySpec;
	}
	
	/**
	 * Creates CDROM disk with IDE controller to VM.
	 * @return
	 */
	public VirtualDeviceConfigSpec getCDROMDeviceConfigSpec(int index){
		VirtualDeviceConfigSpec cdSpec = null;
		// When the host reports no IDE controller, the result is null.
		if(ideCtlr != null && ideCtlr.size()> 0){
			VirtualCdrom cdrom = new VirtualCdrom();
			VirtualCdromRemotePassthroughBackingInfo virtCDBackingInfo = new VirtualCdromRemotePassthroughBackingInfo();
			virtCDBackingInfo.setDeviceName("");
			virtCDBackingInfo.setUseAutoDetect(true);
			cdrom.setBacking(virtCDBackingInfo);
			// The CD-ROM always sits at unit 0 of the first IDE controller. The IDE disk numbering
			// below leaves that slot free.
			cdrom.setControllerKey(ideCtlr.get(0).getKey());
			// The CD-ROM shares the disk key counter with virtual disks, so keys within that group
			// never collide.
			cdrom.setKey(getdiskKey());
			cdSpec = new VirtualDeviceConfigSpec();
			cdSpec.setOperation(VirtualDeviceConfigSpecOperation.add);
			cdrom.setUnitNumber(0);
			cdSpec.setDevice(cdrom);
		}
		return cdSpec;
	}
	
	
	/**
	 * Creates Visrtul disk to VM.
	 * @param datastoreName			name of the datastore where disk would be created
	 * @param isThinProvisioning	whether the disk is thin provisioned
	 * @param diskControllerType	type of controller for disk (1 for SCSI, 2 for IDE).
	 * @param diskSizeinKB			size of disk to be created in KB
	 * @return
	 */
	public VirtualDeviceConfigSpec getVirtualDiskDeviceConfigSpec(
			String datastoreName, boolean isThinProvisioning,
			int diskControllerType, long diskSizeinKB) {

		// Returns null before any counter is touched when the datastore is null or the controller
		// type is not 1 or 2.
		if((datastoreName == null) || ((diskControllerType != 1) && (diskControllerType != 2 ))){
			return null;
		}
		VirtualDeviceConfigSpec diskSpec = new VirtualDeviceConfigSpec();

		diskSpec.setOperation(VirtualDeviceConfigSpecOperation.add);
		diskSpec.setFileOperation(VirtualDeviceConfigSpecFileOperation.create);

		VirtualDisk disk = new VirtualDisk();
		VirtualDiskFlatVer2BackingInfo diskfileBacking = new VirtualDiskFlatVer2BackingInfo();
		diskfileBacking.setDiskMode("persistent");
		diskfileBacking.setFileName(vmPropManager.getDataStoreinBracket(datastoreName));
		diskfileBacking.setThinProvisioned(isThinProvisioning);
		disk.setBacking(diskfileBacking);
		disk.setCapacityInKB(diskSizeinKB);
		disk.setKey(getdiskKey());

		if(diskControllerType == 1){
			int unitNumber = getSCSIdiskUnitNumber();
			// Unit 7 on a SCSI bus belongs to the controller itself. Counter values 7, 23, 39 and
			// so on are skipped, which gives units 0–6, then 8–15, and then 0 again.
			if ((unitNumber % 16) == 7) { //7 is reserved for SCSI controller and cant be used
				unitNumber = getSCSIdiskUnitNumber();
			}
			// This is -1 if no SCSI controller spec has been built on this instance.
			disk.setControllerKey(scsiControllerKey);
			disk.setUnitNumber(unitNumber % 16);
		}else if(diskControllerType == 2){
			int unitNumber = getIDEdiskUnitNumber();
			// Counter to slot mapping: 0 goes to controller 0 unit 1, 1 to controller 1 unit 0, 2
			// to controller 1 unit 1, and 3 to controller 2 unit 0.
			int ctlrIndex = (unitNumber+1) / 2 ;
			if(unitNumber == 0)
				disk.setUnitNumber(unitNumber + 1);
			else
				disk.setUnitNumber((unitNumber -1) % 2);
			// Once the counter passes the last IDE controller the result is null, but the counter and
			// the disk key have already been consumed.
			if (ctlrIndex >= ideCtlr.size()){
				log.debug("IDE Controllers have run out of disk slots.");
				return null;
			}
			disk.setControllerKey(ideCtlr.get(ctlrIndex).getKey());
		}else{
			log.error("Disk controller key is not valid.");
			return null;
		}
		diskSpec.setDevice(disk);
		return diskSpec;
	}	
}
