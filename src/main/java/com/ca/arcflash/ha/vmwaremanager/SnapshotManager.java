/*
 * Drives VMware snapshot work for one virtual machine at a time through a VMwarePropertyManager:
 * it creates, reverts, removes and queries snapshots and the disks recorded in a snapshot's
 * configuration. One of the two snapshotManagerInit overloads must run first, since the other
 * methods dereference vmPropManager, and snapshotManagerEnd disconnects it. Most public calls
 * resolve the VM by UUID and name, start a vSphere task through the service instance, and wait on
 * its outcome through getTaskInfo or getTaskError. Lookups read the VM's "snapshot" property and
 * walk its tree of VirtualMachineSnapshotTree nodes recursively, matching by name, moref value or
 * description. The parentSnapshot field is state shared by the parent-search helpers across calls.
 */
package com.ca.arcflash.ha.vmwaremanager;

import com.vmware.vim25.DynamicProperty;
import com.vmware.vim25.ManagedObjectReference;
import com.vmware.vim25.ObjectContent;
import com.vmware.vim25.VirtualDevice;
import com.vmware.vim25.VirtualDeviceFileBackingInfo;
import com.vmware.vim25.VirtualDisk;
import com.vmware.vim25.VirtualDiskFlatVer2BackingInfo;
import com.vmware.vim25.VirtualDiskRawDiskMappingVer1BackingInfo;
import com.vmware.vim25.VirtualMachineConfigInfo;
import com.vmware.vim25.VirtualMachineSnapshotInfo;
import com.vmware.vim25.VirtualMachineSnapshotTree;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Map;
import java.util.SortedMap;
import java.util.TreeMap;

import org.apache.log4j.Logger;

public class SnapshotManager {
	/**
	 * Holds "moref=" followed by the VM's moref value; only revertToCurSnapGetDiskUrls sets it, so
	 * it stays null until that call.
	 */
	private String moref=null;
	private VMwarePropertyManager	vmPropManager = null;
	private static Logger log = Logger.getLogger(SnapshotManager.class);
	/**
	 * Parent snapshot ID found by the parent search; the helpers write it only while it is still
	 * null, and only snapshotManagerInit(VMwarePropertyManager) resets it.
	 */
	private String parentSnapshot = null;

	public  String getMoref() {
		return moref;
	}

	/**
	 * Returns the new snapshot's moref value, or null when the task reports failure; a missing VM,
	 * or a finished task without a result reference, throws instead.
	 */
	public  String createSnapshot(String vmname, String optVmUUID, String snapshotName, String description) throws Exception {
		String snapShotUrl = null;
		ManagedObjectReference vmMor = vmPropManager.findVMInstUuid_vmname(optVmUUID, vmname);
		if (vmMor == null) {
			log.error("Error: unable to get Vm  mor for VM. SnapShot failed for Virtual Machine " + vmname);
			throw new Exception("unable to get Vm  mor for VM.");
		}

		// The two flags ask vSphere not to capture memory state and to quiesce the guest file
		// system before the snapshot is taken.
		ManagedObjectReference taskMor = vmPropManager.getServiceInstance().createSnapshot_Task(vmMor, snapshotName, description, false, true);
		boolean result = vmPropManager.getTaskInfo(taskMor);
		if(result) {
			log.debug("SnapShot for "+ vmname + " created successfuly");
			// A completed create-snapshot task carries the new snapshot's reference in
			// info.result, which is read here to get its ID.
			ManagedObjectReference vmSnapMoref = vmPropManager.getMoRefProp(taskMor, "info.result");
			if (vmSnapMoref != null) {
				snapShotUrl = vmSnapMoref.get_value();
			} else {
				throw new Exception("unable to get Vm SnapShot mor. SnapShot got created.");
			}
		}
		else
		{
			log.error("Error: SnapShot failed for Virtual Machine " + vmname);
		}
		return snapShotUrl;
	}
	
	/**
	 * Unlike createSnapshot, task failures come back inside the returned record rather than as a
	 * null URL; only a missing VM or a missing result reference throw.
	 */
	public  snaperrorInfo createNativeSnapshot(String vmname, String optVmUUID, String snapshotName, String description) throws Exception {
		ManagedObjectReference vmMor = vmPropManager.findVMInstUuid_vmname(optVmUUID, vmname );
		snaperrorInfo errorInfo = new snaperrorInfo();
		if (vmMor == null) {
			log.error("Error: unable to get Vm  mor for VM. SnapShot failed for Virtual Machine " + vmname);
			throw new Exception("unable to get Vm  mor for VM.");
		}

		ManagedObjectReference taskMor = vmPropManager.getServiceInstance().createSnapshot_Task(vmMor, snapshotName, description, false, true);
		// The task outcome arrives as text and is classified by substring, so any text containing
		// "Success" counts as success whatever else it says.
		String result = vmPropManager.getTaskError(taskMor);
		//A timed out task is reported with error code 2, any other failure with error code 1.
		if(result.contains("Success")) {
			log.debug("SnapShot for "+ vmname + " created successfuly");
			ManagedObjectReference vmSnapMoref = vmPropManager.getMoRefProp(taskMor, "info.result");
			if (vmSnapMoref != null) {
				String snapShotUrl = vmSnapMoref.get_value();
				// Code 0 marks success; the task text is kept as the error string and the snapshot
				// moref value as the URL.
				errorInfo.setErrorCode(0);
				errorInfo.setErrorString(result);
				errorInfo.setSnapURL(snapShotUrl);
			} 
			else {
				throw new Exception("unable to get Vm SnapShot mor. SnapShot got created.");
			}
		}
		else if(result.contains("timed out") || result.contains("Operation timed out")) {
			errorInfo.setErrorCode(2);
			errorInfo.setErrorString(result);
			// Failure records carry an empty URL rather than null.
			errorInfo.setSnapURL("");
		}
		else
		{
			log.error("Error: SnapShot failed for Virtual Machine " + vmname);
			errorInfo.setErrorCode(1);
			errorInfo.setErrorString(result);
			errorInfo.setSnapURL("");
		}
		return errorInfo;
	}

	/**
	 * Reverts the VM to its current snapshot, then lists the VM's disk URLs and records its moref;
	 * a failed revert throws before any disk lookup is made.
	 */
	public  ArrayList<String> revertToCurSnapGetDiskUrls(String vmname, String optVmUUID) throws Exception {
		ArrayList<String> VMDiskURL = null;
		boolean result = revertToCurrentSnapshot( vmname,optVmUUID);
		if(!result)
		{
			log.error("Error: Failed to Revert to the snapshotMor for VM" + vmname);
			throw new Exception("unable to get Vm  mor for VM.");
		}
		ManagedObjectReference vmMor = vmPropManager.findVMInstUuid_vmname(optVmUUID, vmname);
		if (vmMor == null) {
			log.error("Error: SnapShot failed for Virtual Machine " + vmname);
			throw new Exception("unable to get Vm  mor for VM.");
		}
		VMDiskURL = vmPropManager.getVMDiskUrls( vmMor);
		// getMoref returns this afterwards; a VM moref value "vm-42" is stored as "moref=vm-42".
		moref="moref=" + vmMor.get_value();
		return VMDiskURL;


	}
	/**
	 * Reverts to whichever snapshot vSphere marks as current and returns the task outcome instead
	 * of throwing, so callers must check the boolean.
	 */
	public  boolean revertToCurrentSnapshot(String vmname, String optVmUUID) throws Exception {
		ManagedObjectReference vmMor = vmPropManager.findVMInstUuid_vmname( optVmUUID, vmname);
		if (vmMor == null) {
			log.error("Error: SnapShot failed for Virtual Machine " + vmname);
			throw new Exception("unable to get Vm  mor for VM.");
		}
		// The null host keeps the VM on its current host, and true suppresses powering the VM on
		// after the revert.
		ManagedObjectReference taskMor = vmPropManager.getServiceInstance().revertToCurrentSnapshot_Task(vmMor, null, true);
		boolean result = vmPropManager.getTaskInfo(taskMor);
		if(!result)
		{
			log.error("Error: Revert to latest snapshot failed for Virtual Machine " + vmname);
		}
		return result;
	}

	/**
	 * Returns the VirtualMachineSnapshotInfo held in the VM's "snapshot" property, or null when no
	 * object content or no property value comes back.
	 */
	private VirtualMachineSnapshotInfo getSnapshotInfo(ManagedObjectReference vmmor) throws Exception {
		VirtualMachineSnapshotInfo snapInfo = null;
		ObjectContent []snaps = vmPropManager.getObjectProperties(null, vmmor, new String[]{"snapshot"});
		if (snaps != null && snaps.length >0) {
			ObjectContent snapobj = snaps[0];
			DynamicProperty []snapary = snapobj.getPropSet();
			if (snapary != null && snapary.length >0) {
				snapInfo = (VirtualMachineSnapshotInfo)snapary[0].getVal();
			}
		} else {
			log.error("No Snapshots found for VirtualMachine : ");
		}

		return snapInfo;
	}

	/**
	 * Depth-first, pre-order search by snapshot name: the first matching node wins, and a hit
	 * inside a child subtree also ends the loop because the loop condition checks snapmor. A null
	 * findName never matches, so the whole tree is walked and null is returned.
	 */
	private ManagedObjectReference traverseSnapshotInTree(VirtualMachineSnapshotTree []snapshotTree, String findName) {
		ManagedObjectReference snapmor = null;
		if (snapshotTree == null) {
			return snapmor;
		}

		for (int i=0; i<snapshotTree.length && snapmor == null; i++) {
			VirtualMachineSnapshotTree node = snapshotTree[i];
			log.debug("Snapshot Name is : " + node.getName());
			if (findName != null  && node.getName().equals(findName)) {
				snapmor = node.getSnapshot();
			} else {
				VirtualMachineSnapshotTree[] childTree = node.getChildSnapshotList();
				snapmor = traverseSnapshotInTree(childTree, findName);
			}
		}

		return snapmor;
	}

	/**
	 * Name-based lookup; returns null both when the VM has no snapshot info and when no node
	 * carries the name.
	 */
	private ManagedObjectReference getSnapshotReference(ManagedObjectReference vmmor, String snapName) throws Exception {
		VirtualMachineSnapshotInfo snapInfo = getSnapshotInfo(vmmor);
		ManagedObjectReference snapmor = null;
		if (snapInfo != null) {
			VirtualMachineSnapshotTree[] snapTree = snapInfo.getRootSnapshotList();
			snapmor = traverseSnapshotInTree(snapTree, snapName);
		} else {
			log.error("No Snapshot named : " + snapName + " found: ");
		}

		return snapmor;
	}

	/**
	 * Same walk as the name search, but compares each node's snapshot moref value, its ID such as
	 * "snapshot-7", with findName.
	 */
	private ManagedObjectReference traverseSnapshotIDInTree(VirtualMachineSnapshotTree []snapshotTree, String findName) {
		ManagedObjectReference snapmor = null;
		if (snapshotTree == null) {
			return snapmor;
		}

		for (int i=0; i<snapshotTree.length && snapmor == null; i++) {
			VirtualMachineSnapshotTree node = snapshotTree[i];
			log.debug("Snapshot Name is : " + node.getName());
			if (findName != null  && node.getSnapshot().get_value().equals(findName)) {
				snapmor = node.getSnapshot();
			} else {
				VirtualMachineSnapshotTree[] childTree = node.getChildSnapshotList();
				snapmor = traverseSnapshotIDInTree(childTree, findName);
			}
		}

		return snapmor;
	}
	// Finds the snapshot with the given ID and records the ID of its direct parent in parentSnapshot.
	private ManagedObjectReference traverseSnapshotIDInTreeForParent(VirtualMachineSnapshotTree []snapshotTree, String findName)
	{		
		// Recursion unwinds from the deepest level, so the frame whose node is the match's direct
		// parent sees parentSnapshot still null and records it; higher frames find it set, carry
		// on with their siblings and finally return null. Example: with A above B above C above D,
		// searching D from A's children records C. A match among the nodes passed in directly is
		// returned without recording anything, leaving its parent to the caller.
		ManagedObjectReference snapmor = null;
		if (snapshotTree == null) {
			return null;
		}

		for (int i=0; i<snapshotTree.length; i++) {
			VirtualMachineSnapshotTree node = snapshotTree[i];
			if (node.getSnapshot().get_value().equals(findName)) 
			{
				return node.getSnapshot();
			} 
			else
			{
				VirtualMachineSnapshotTree[] childTree = node.getChildSnapshotList();
				snapmor = traverseSnapshotIDInTreeForParent(childTree, findName);
				if(snapmor != null && parentSnapshot == null)
				{
					parentSnapshot = node.getSnapshot().get_value();		
					return snapmor;
				}
			}
		}
		return null;
	}

	/**
	 * The config and disk queries, revertSnapshot and removeSnapshot all resolve their snapshot
	 * through this lookup, so their snapshot argument is an ID rather than a display name; null
	 * comes back when nothing matches.
	 */
	public ManagedObjectReference getSnapshotReferencefromID(ManagedObjectReference vmmor, String snapID) throws Exception {
		VirtualMachineSnapshotInfo snapInfo = getSnapshotInfo(vmmor);
		ManagedObjectReference snapmor = null;
		if (snapInfo != null) {
			VirtualMachineSnapshotTree[] snapTree = snapInfo.getRootSnapshotList();
			snapmor = traverseSnapshotIDInTree(snapTree, snapID);
		} else {
			log.error("No Snapshot with ID : " + snapID + " found: ");
		}

		return snapmor;
	}

	/**
	 * Same ID walk, returning the matched node's backup manifest; because the loop only stops on a
	 * non-null manifest, a match whose manifest is null does not end the walk.
	 */
	private String traverseSnapshotForManifest(VirtualMachineSnapshotTree []snapshotTree, String findName) {
		String manifestFile = null;
		if (snapshotTree == null) {
			return manifestFile;
		}

		for (int i=0; i<snapshotTree.length && manifestFile == null; i++) {
			VirtualMachineSnapshotTree node = snapshotTree[i];
			log.debug("Snapshot Name is : " + node.getName());
			if (findName != null  && node.getSnapshot().get_value().equals(findName)) {
				manifestFile = node.getBackupManifest();
			} else {
				VirtualMachineSnapshotTree[] childTree = node.getChildSnapshotList();
				manifestFile = traverseSnapshotForManifest(childTree, findName);
			}
		}

		return manifestFile;
	}

	/**
	 * Returns null when the VM has no snapshot info, no ID matches, or the matching snapshot has
	 * no manifest.
	 */
	public String getSnapshotManifestFile(ManagedObjectReference vmmor, String snapID) throws Exception {
		VirtualMachineSnapshotInfo snapInfo = getSnapshotInfo(vmmor);
		String manifestFile = null;
		if (snapInfo != null) {
			VirtualMachineSnapshotTree[] snapTree = snapInfo.getRootSnapshotList();
			manifestFile = traverseSnapshotForManifest(snapTree, snapID);
		} else {
			log.error("No Snapshot with ID : " + snapID + " found: ");
		}

		return manifestFile;
	}

	/**
	 * A missing VM throws, but a missing snapshot only logs and returns null.
	 */
	public VirtualMachineConfigInfo getSnapshotConfigInfo(String vmname, String uuid, String snapID) throws Exception {
		ManagedObjectReference vmMor = vmPropManager.findVMInstUuid_vmname( uuid, vmname);
		if (vmMor == null) {
			log.error("Error: Unable to get VM moref for VM " + vmname);
			throw new Exception("Unable to get VM  moref for VM.");
		}

		ManagedObjectReference snapMor = getSnapshotReferencefromID(vmMor, snapID);
		VirtualMachineConfigInfo snapConfigInfo = null;
		if (snapMor != null) {            
			//Now get the config info for the snapshot moref
			snapConfigInfo = vmPropManager.getVMConfigInfo( snapMor);
		} else {
			log.error("No Snapshot with ID : " + snapID + " found: ");
		}
		return snapConfigInfo;
	}

	/**
	 * Collects, in device order, the file name of each device in the snapshot's recorded config
	 * whose backing class name contains "VirtualDisk"; an unknown snapshot ID throws.
	 */
	public ArrayList<String> getSnapshotDisks(ManagedObjectReference vmmor, String snapID) throws Exception {

		ManagedObjectReference snapmor = getSnapshotReferencefromID(vmmor, snapID);
		ArrayList<String> diskURL = new ArrayList<String>();
		VirtualDeviceFileBackingInfo vBackInfo;

		if (snapmor == null) {
			log.error("Error: Failed to query snapmore for " + snapID);
			throw new Exception("unable to get snapshot mor for VM.");
		}

		VirtualMachineConfigInfo vmConfig = (VirtualMachineConfigInfo) vmPropManager.getDynamicProperty(snapmor, "config");
		VirtualDevice[] deviceList = vmConfig.getHardware().getDevice();

		for (int i = 0; i < vmConfig.getHardware().getDevice().length; i++) 
		{
			// getClass().toString() yields "class " plus the full class name, so flat, raw-mapping
			// and any other VirtualDisk-named backing types all pass this test.
			if (deviceList[i].getBacking() != null && ( deviceList[i].getBacking().getClass().toString().contains("VirtualDisk")))
			{				
				vBackInfo = (VirtualDeviceFileBackingInfo)deviceList[i].getBacking();				
				diskURL.add(vBackInfo.getFileName());											
			}
		}
		return diskURL;
	}

	/**
	 * Same filter as getSnapshotDisks, but maps each disk's file name to its device key; if two
	 * disks share a file name, the later device's key is kept.
	 */
	public Map<String, Integer> getSnapshotDisksDevicID(ManagedObjectReference vmmor, String snapID) throws Exception {

		ManagedObjectReference snapmor = getSnapshotReferencefromID(vmmor, snapID);
		Map<String, Integer> diskDetail = new HashMap<String, Integer> ();
		VirtualDeviceFileBackingInfo vBackInfo;

		if (snapmor == null) {
			log.error("Error: Failed to query snapmore for " + snapID);
			throw new Exception("unable to get snapshot mor for VM.");
		}

		VirtualMachineConfigInfo vmConfig = (VirtualMachineConfigInfo) vmPropManager.getDynamicProperty(snapmor, "config");
		VirtualDevice[] deviceList = vmConfig.getHardware().getDevice();

		for (int i = 0; i < vmConfig.getHardware().getDevice().length; i++) 
		{
			if (deviceList[i].getBacking() != null && ( deviceList[i].getBacking().getClass().toString().contains("VirtualDisk")))
			{				
				vBackInfo = (VirtualDeviceFileBackingInfo)deviceList[i].getBacking();
				diskDetail.put(vBackInfo.getFileName(), deviceList[i].getKey());													
			}
		}
		return diskDetail;
	}

	/**
	 * Builds one Disk_Info per disk in the snapshot's config: device key, capacity in KB, unit
	 * number, datastore type, file name, change ID, UUID and disk mode. Raw device mappings also
	 * report their compatibility mode, while flat disks get an empty one.
	 */
	public ArrayList<Disk_Info> getSnapshotDisksInfo(String vmName,String vmUUID, String snapID) throws Exception {
		ManagedObjectReference vmMor = vmPropManager.findVMInstUuid_vmname(vmUUID, vmName);
		ManagedObjectReference snapmor = getSnapshotReferencefromID(vmMor, snapID);
		ArrayList<Disk_Info>diskInf = null;
		Disk_Info dInf = new Disk_Info();

		VirtualDisk vDisk;

		if (snapmor == null) {
			log.error("Error: Failed to query snapmore for " + snapID);
			throw new Exception("unable to get snapshot mor for VM.");
		}

		VirtualMachineConfigInfo vmConfig = (VirtualMachineConfigInfo) vmPropManager.getDynamicProperty(snapmor, "config");
		VirtualDevice[] deviceList = vmConfig.getHardware().getDevice();

		diskInf = new ArrayList<Disk_Info>();

		for (int i = 0; i < vmConfig.getHardware().getDevice().length; i++) 
		{
			if (deviceList[i].getBacking() != null && ( deviceList[i].getBacking().getClass().toString().contains("VirtualDisk")))
			{
				dInf = new Disk_Info();
				dInf.setDiskDeviceKey(deviceList[i].getKey());	
				vDisk = (VirtualDisk)deviceList[i];                    
				dInf.setSizeinKB(vDisk.getCapacityInKB());
				dInf.setDiskUnitNumber(deviceList[i].getUnitNumber());
				// A null datastore type is stored as an empty string.
				String datastoreType = vmPropManager.GetDatastoreTypeFromvDisk(vDisk);				
				if (datastoreType != null)  
					dInf.setDatastoreType(datastoreType); 				
				else 
					dInf.setDatastoreType(""); 
				// getCanonicalName gives the dotted full class name, so this picks raw-mapping
				// backings; any other disk backing takes the flat version 2 branch.
				if (deviceList[i].getBacking().getClass().getCanonicalName().indexOf("VirtualDiskRawDiskMappingVer1BackingInfo") != -1){
				VirtualDiskRawDiskMappingVer1BackingInfo vBackInfo = (VirtualDiskRawDiskMappingVer1BackingInfo)
						deviceList[i].getBacking();
				dInf.setdiskURL(vBackInfo.getFileName());
					// A null change ID is stored as an empty string for raw mappings.
					if (vBackInfo.getChangeId() != null)                    
						dInf.setchangeID(vBackInfo.getChangeId());
					else 
						dInf.setchangeID("");
					dInf.setUUID(vBackInfo.getUuid());
					dInf.setDiskMode(vBackInfo.getDiskMode());
					dInf.setDiskCompMode(vBackInfo.getCompatibilityMode());                    
				}
				else	{
					VirtualDiskFlatVer2BackingInfo vBackInfo = (VirtualDiskFlatVer2BackingInfo)deviceList[i].getBacking();				
					dInf.setdiskURL(vBackInfo.getFileName());
					dInf.setDiskDeviceKey(deviceList[i].getKey());
					// Unlike the raw-mapping branch, this stores the change ID exactly as
					// returned, null included.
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
	 * Builds one AdrDisk_Info per disk with its bus type, capacity, device label and file name,
	 * then returns them sorted by label; an unknown snapshot ID throws.
	 */
	public ArrayList<AdrDisk_Info> getSnapshotADRDisksInfo(String vmName,String vmUUID, String snapID) throws Exception {
		ManagedObjectReference vmMor = vmPropManager.findVMInstUuid_vmname(vmUUID, vmName);
		ManagedObjectReference snapmor = getSnapshotReferencefromID(vmMor, snapID);
		ArrayList<AdrDisk_Info>diskInf = null;
		AdrDisk_Info dInf = new AdrDisk_Info();

		VirtualDisk vDisk;

		if (snapmor == null) {
			log.error("Error: Failed to query snapmore for " + snapID);
			throw new Exception("unable to get snapshot mor for VM.");
		}

		VirtualMachineConfigInfo vmConfig = (VirtualMachineConfigInfo) vmPropManager.getDynamicProperty(snapmor, "config");
		VirtualDevice[] deviceList = vmConfig.getHardware().getDevice();

		diskInf = new ArrayList<AdrDisk_Info>();
		for (int i = 0; i < vmConfig.getHardware().getDevice().length; i++) 
		{
			if (deviceList[i].getBacking() != null && ( deviceList[i].getBacking().getClass().toString().contains("VirtualDisk")))
			{
				dInf = new AdrDisk_Info();
				vDisk = (VirtualDisk)deviceList[i];
				// The controller is found by matching its device key within the same device list;
				// a label containing "SCSI" gives SCSI, any other label IDE, and if no device
				// matches the type stays unset.
				int controllerKey = vDisk.getControllerKey();
				// Look up the disk's controller to tell SCSI from IDE
				for (int j = 0; j < vmConfig.getHardware().getDevice().length; ) {
					if(deviceList[j] != null && deviceList[j].getKey() == controllerKey)
					{
						{
							if(deviceList[j].getDeviceInfo().getLabel().contains("SCSI")) 
							{
								dInf.setdiskType("SCSI");
							}
							else
							{
								dInf.setdiskType("IDE");
							}
							break;
						}
					}
					j++;
				}
				dInf.setDiskSize(vDisk.getCapacityInKB());
				// The device label, for example "Hard disk 1", is stored as the unit number and
				// becomes the sort key below.
				dInf.setDiskUnitNumber(vDisk.getDeviceInfo().getLabel());
				if (deviceList[i].getBacking().getClass().getCanonicalName().indexOf("VirtualDiskRawDiskMappingVer1BackingInfo") != -1){
					VirtualDiskRawDiskMappingVer1BackingInfo vBackInfo = (VirtualDiskRawDiskMappingVer1BackingInfo)deviceList[i].getBacking();				
					dInf.setdiskURL(vBackInfo.getFileName());	
				}
				else	{
					VirtualDiskFlatVer2BackingInfo vBackInfo = (VirtualDiskFlatVer2BackingInfo)deviceList[i].getBacking();				
					dInf.setdiskURL(vBackInfo.getFileName());	
				}

				diskInf.add(dInf);
			}
		}

		//To Sort the diskInfo
		Collections.sort(diskInf,new  Comparator()
		{
			// Labels compare character by character ignoring case, so "Hard disk 10" sorts before
			// "Hard disk 2".
			public int compare(Object o1,Object o2) {
				AdrDisk_Info p1 =(AdrDisk_Info) o1;
				AdrDisk_Info p2 =(AdrDisk_Info) o2;
				return p1.getDiskUnitNumber().compareToIgnoreCase(p2.getDiskUnitNumber());
			}} );

		return diskInf;
	}


	/**
	 * Reverts to the snapshot whose ID equals snapshotName; returns false when no such snapshot
	 * exists, true when the task succeeds, and throws when the VM is missing or the task fails.
	 */
	public  boolean revertSnapshot(String vmname, String optVmUUID, String snapshotName) throws Exception {
		ManagedObjectReference vmMor = vmPropManager.findVMInstUuid_vmname(optVmUUID, vmname);
		if (vmMor == null) {
			log.error("Error: SnapShot failed for Virtual Machine " + vmname);
			throw new Exception("unable to get Vm  mor for VM.");
		}

		ManagedObjectReference snapmor = getSnapshotReferencefromID(vmMor, snapshotName);
		if (snapmor != null) {
			// With the power-on suppression flag false, the VM may be powered on again if the
			// snapshot was taken while it ran.
			ManagedObjectReference taskMor = vmPropManager.getServiceInstance().revertToSnapshot_Task(snapmor, null, false);
			boolean result = vmPropManager.getTaskInfo(taskMor);
			if(result) {
				return true;
			}
			else
			{
				log.error("Error: Virtual Machine " + vmname + " SnapShot failed");
				throw new Exception("Revert Snapshot Operation Failed.");
			}
		}

		return false;
	}

	/**
	 * Removes the snapshot whose ID equals snapshotName, with the same false, true or throw
	 * outcomes as revertSnapshot.
	 */
	public  boolean removeSnapshot(String vmname,String optVmUUID, String snapshotName) throws Exception {
		ManagedObjectReference vmMor = vmPropManager.findVMInstUuid_vmname(optVmUUID, vmname);
		if (vmMor == null) {
			log.error("Error: Failed to remove ssnap shot for Virtual Machine " + vmname);
			throw new Exception("unable to get Vm  mor for VM.");
		}

		ManagedObjectReference snapmor = getSnapshotReferencefromID(vmMor, snapshotName);
		if (snapmor != null) {
			// Passing false for removing children deletes only this snapshot and keeps any
			// snapshots below it.
			ManagedObjectReference taskMor = vmPropManager.getServiceInstance().removeSnapshot_Task(snapmor,  false);
			boolean result = vmPropManager.getTaskInfo(taskMor); 
			if(result) {
				return true;
			}
			else
			{
				log.error("Error: Virtual Machine " + vmname + " SnapShot failed");
				throw new Exception("Remove Snapshot operation failed.");
			}

		}

		return false;
	}

	/**
	 * Creates and connects a new property manager; unlike the other overload, this one leaves
	 * parentSnapshot as it was.
	 */
	public  void snapshotManagerInit(String UrlString, String UserName, String Password, boolean ignoreCert) throws Exception {
		vmPropManager = new VMwarePropertyManager();
		vmPropManager.makeConnection(UrlString, UserName, Password, ignoreCert);
	}
	
	/**
	 * Adopts a caller's manager without connecting it, and clears parentSnapshot so the next
	 * parent search starts fresh.
	 */
	public  void snapshotManagerInit(VMwarePropertyManager vmpropManager) throws Exception {
		vmPropManager = vmpropManager;
		parentSnapshot = null;
	}

	/**
	 * Disconnects whichever manager is held, including one handed in through
	 * snapshotManagerInit(VMwarePropertyManager).
	 */
	public  void snapshotManagerEnd() throws Exception {
		if (vmPropManager != null) {
			vmPropManager.disconnect();
		}
	}

	/**
	 * Returns false rather than throwing when the VM cannot be found.
	 */
	public  boolean hasSnapshot(String vmname,String optVmUUID) throws Exception {
		ManagedObjectReference vmMor = vmPropManager.findVMInstUuid_vmname(optVmUUID, vmname);
		if(vmMor == null)
		{
			log.error("vmMor is NULL. Unable to find VM with vmname " + vmname + " and UUID" + optVmUUID);
			return false;
		}
		return hasSnapshot(vmMor);
	}

	/**
	 * A VM counts as having snapshots exactly when its "snapshot" property is non-null.
	 */
	public  boolean hasSnapshot(ManagedObjectReference vmMor) throws Exception {
		if(vmMor == null)
		{
			log.error("vmMor is NULL");
			return false;
		}
		VirtualMachineSnapshotInfo vmSnapshotInfo = null;
		vmSnapshotInfo = (VirtualMachineSnapshotInfo)vmPropManager.getDynamicProperty(vmMor, "snapshot");
		if(vmSnapshotInfo == null)
		{
			return false;
		}
		return true;
	}

	/**
	 * Lists every snapshot in the VM's tree as ID to name; returns null when no snapshot property
	 * comes back.
	 */
	public SortedMap<String,String> getVMSnapshotList(ManagedObjectReference vmMor) throws Exception {
		VirtualMachineSnapshotInfo snapInfo = null;
		SortedMap<String,String> snapList = null;
		ObjectContent []objSnaps = vmPropManager.getObjectProperties(null, vmMor, new String[]{"snapshot"});
		if (objSnaps != null && objSnaps.length >0) {
			ObjectContent snap = objSnaps[0];
			DynamicProperty []snapary= snap.getPropSet();
			if (snapary != null && snapary.length>0) {
				snapInfo = (VirtualMachineSnapshotInfo)snapary[0].getVal();
				VirtualMachineSnapshotTree[] snapTree = snapInfo.getRootSnapshotList();
				// A null name never matches, so the whole tree is walked and every node recorded.
				snapList = traverseSnapshotInTree(snapTree, null, true);
			}
		}

		return snapList;
	}
	
	 
	/**
	 * Same listing keyed by snapshot description instead of ID, so snapshots that share a
	 * description collapse to the last one visited.
	 */
	public SortedMap<String,String> getVMSnapshotListwithGUID(ManagedObjectReference vmMor) throws Exception {
		VirtualMachineSnapshotInfo snapInfo = null;
		SortedMap<String,String> snapList = null;
		ObjectContent []objSnaps = vmPropManager.getObjectProperties(null, vmMor, new String[]{"snapshot"});
		if (objSnaps != null && objSnaps.length >0) {
			ObjectContent snap = objSnaps[0];
			DynamicProperty []snapary= snap.getPropSet();
			if (snapary != null && snapary.length>0) {
				snapInfo = (VirtualMachineSnapshotInfo)snapary[0].getVal();
				VirtualMachineSnapshotTree[] snapTree = snapInfo.getRootSnapshotList();
				snapList = traverseSnapshotInTreewithGUID(snapTree, null, true);
			}
		}
	return snapList;
	}

	/**
	 * Records each node and then merges its subtree into one TreeMap, so ordering is by string:
	 * "snapshot-12" sorts before "snapshot-9". With print false nothing is recorded; a null array
	 * returns null.
	 */
	private SortedMap<String, String> traverseSnapshotInTree(VirtualMachineSnapshotTree []snapTree, String findName, boolean print) {
		ManagedObjectReference snapmor = null;
		SortedMap<String, String> snapList = new TreeMap<String,String>();
		SortedMap<String, String> snapListChild = null;

		if (snapTree == null) {
			return null;
		}

		for (int i=0; i<snapTree.length && snapmor == null; i++) {
			VirtualMachineSnapshotTree node = snapTree[i];
			if (print) {
				snapList.put(node.getSnapshot().get_value(),node.getName());
			}
			if (findName != null  && node.getName().equals(findName)) {
				snapmor = node.getSnapshot();
			} else {
				snapListChild = new TreeMap<String,String>();
				VirtualMachineSnapshotTree[] childTree = node.getChildSnapshotList();
				snapListChild = traverseSnapshotInTree(childTree, findName,print);
			}

			if (snapListChild != null && snapListChild.size() >0) {
				snapList.putAll(snapListChild);
			}
		}

		return snapList;
	}
	
	/**
	 * Same walk as the ID-keyed variant, but each entry's key is the node's description.
	 */
	private SortedMap<String, String> traverseSnapshotInTreewithGUID(VirtualMachineSnapshotTree []snapTree, String findName, boolean print) {
		ManagedObjectReference snapmor = null;
		SortedMap<String, String> snapList = new TreeMap<String,String>();
		SortedMap<String, String> snapListChild = null;

		if (snapTree == null) {
			return null;
		}

		for (int i=0; i<snapTree.length && snapmor == null; i++) {
			VirtualMachineSnapshotTree node = snapTree[i];
			if (print) {
				snapList.put(node.getDescription(),node.getName());
			}
			if (findName != null  && node.getName().equals(findName)) {
				snapmor = node.getSnapshot();
			} else {
				snapListChild = new TreeMap<String,String>();
				VirtualMachineSnapshotTree[] childTree = node.getChildSnapshotList();
				snapListChild = traverseSnapshotInTreewithGUID(childTree, findName,print);
			}

			if (snapListChild != null && snapListChild.size() >0) {
				snapList.putAll(snapListChild);
			}
		}

		return snapList;
	}


	/**
	 * Returns the description of the snapshot whose ID equals snapMoref, or null when nothing
	 * matches.
	 */
	public String getVMSnapshotDescription(ManagedObjectReference vmMor, String snapMoref) throws Exception {
		VirtualMachineSnapshotInfo snapInfo = null;
		String snapDescr = null;
		ObjectContent []objSnaps = vmPropManager.getObjectProperties(null, vmMor, new String[]{"snapshot"});
		if (objSnaps != null && objSnaps.length >0) {
			ObjectContent snap = objSnaps[0];
			DynamicProperty []snapary= snap.getPropSet();
			if (snapary != null && snapary.length>0) {
				snapInfo = (VirtualMachineSnapshotInfo)snapary[0].getVal();
				VirtualMachineSnapshotTree[] snapTree = snapInfo.getRootSnapshotList();
				snapDescr = traverseSnapshotForDescr(snapTree, snapMoref);
			}
		}

		return snapDescr;
	}

	/**
	 * Only a match at this level ends the loop; a match found deeper is carried up through
	 * snapDescrChild while the remaining siblings are still searched.
	 */
	private String traverseSnapshotForDescr(VirtualMachineSnapshotTree []snapTree, String findName) {
		ManagedObjectReference snapmor = null;
		String snapDescr = null;
		String snapDescrChild = null;
		if (snapTree == null) {
			return null;
		}
		for (int i=0; i<snapTree.length && snapmor == null; i++) {
			VirtualMachineSnapshotTree node = snapTree[i];
			if (findName != null  && node.getSnapshot().get_value().equals(findName)) {
				snapmor = node.getSnapshot();
				snapDescr = node.getDescription();
			} else {
				VirtualMachineSnapshotTree[] childTree = node.getChildSnapshotList();
				snapDescrChild = traverseSnapshotForDescr(childTree, findName);
			}
			if (snapDescrChild != null) {
				snapDescr = snapDescrChild;
			}

		}

		return snapDescr;
	}

	public String getVMSnapURLFromDescription(ManagedObjectReference vmMor, String snapDescr) throws Exception {
		VirtualMachineSnapshotInfo snapInfo = null;
		String snapMoref = null;
		ObjectContent []objSnaps = vmPropManager.getObjectProperties(null, vmMor, new String[]{"snapshot"});
		if (objSnaps != null && objSnaps.length >0) {
			ObjectContent snap = objSnaps[0];
			DynamicProperty []snapary= snap.getPropSet();
			if (snapary != null && snapary.length>0) {
				snapInfo = (VirtualMachineSnapshotInfo)snapary[0].getVal();
				VirtualMachineSnapshotTree[] snapTree = snapInfo.getRootSnapshotList();
				snapMoref = traverseSnapshotForURL(snapTree, snapDescr);
			}
		}
		return snapMoref;
	}

	/**
	 * Inverse of the description lookup: matches descriptions ignoring case and returns the
	 * snapshot's moref value. A hit inside a child subtree does not stop the loop, so a later
	 * sibling's match, or one in its subtree, replaces it.
	 */
	private String traverseSnapshotForURL(VirtualMachineSnapshotTree []snapTree, String findName) {
		ManagedObjectReference snapmor = null;
		String snapMoref = null;
		String snapMorefChild = null;
		if (snapTree == null) {
			return null;
		}
		for (int i=0; i<snapTree.length && snapmor == null; i++) {
			VirtualMachineSnapshotTree node = snapTree[i];
			if (findName != null  && node.getDescription().equalsIgnoreCase(findName)) {
				snapmor = node.getSnapshot();
				snapMoref = node.getSnapshot().get_value();
			} else {
				VirtualMachineSnapshotTree[] childTree = node.getChildSnapshotList();
				snapMorefChild = traverseSnapshotForURL(childTree, findName);
			}
			if (snapMorefChild != null) {
				snapMoref = snapMorefChild;
			}

		}

		return snapMoref;
	}

	/**
	 * Returns the direct parent's ID through parentSnapshot, and null for a top-level match, which
	 * has no parent. Example: with A above B, searching B gets B back from the helper and records
	 * A here; deeper matches are recorded by the helper. snapmor is never set, so all roots are
	 * visited, and the null guard keeps the first record. The result relies on parentSnapshot
	 * having been cleared since the last search.
	 */
	private String traverseSnapshotForParent(VirtualMachineSnapshotTree []snapTree, String findName) {
		ManagedObjectReference snapmor = null;
		ManagedObjectReference snapMorefChild = null;
		if (snapTree == null) {
			return null;
		}
		for (int i=0; i<snapTree.length && snapmor == null; i++) {
			VirtualMachineSnapshotTree node = snapTree[i];
			if (node.getSnapshot().get_value().equalsIgnoreCase(findName)) {
				return null;
			} else {
				VirtualMachineSnapshotTree[] childTree = node.getChildSnapshotList();
				snapMorefChild = traverseSnapshotIDInTreeForParent(childTree, findName);
				if(snapMorefChild != null && parentSnapshot == null)
				{
					parentSnapshot = node.getSnapshot().get_value();				
				}
			}
		}

		return parentSnapshot;
	}

	/**
	 * Removes every snapshot of the VM in one task and returns the task outcome; a missing VM
	 * throws.
	 */
	public boolean removeAllSnapshots(String vmname, String vmUuid) throws Exception
	{		
		ManagedObjectReference vmMor = vmPropManager.findVMInstUuid_vmname(vmUuid, vmname);
		if(vmMor == null)
		{
			log.error("Error: unable to get Vm  mor for VM. SnapShot failed for Virtual Machine " + vmname);
			throw new Exception("unable to get Vm  mor for VM.");
		}
		ManagedObjectReference taskMor = vmPropManager.getServiceInstance().removeAllSnapshots_Task(vmMor);
		return vmPropManager.getTaskInfo(taskMor);
	}

	/**
	 * Returns the moref value of the snapshot vSphere marks as current, or null when the VM has no
	 * snapshot info or no current snapshot.
	 */
	public String getCurrentSnapshot(String vmname, String optVmUUID) throws Exception 
	{
		ManagedObjectReference vmMor = vmPropManager.findVMInstUuid_vmname( optVmUUID,vmname);
		if (vmMor == null) 
		{
			log.error("Error: unable to get Vm  mor for VM. SnapShot failed for Virtual Machine " + vmname);
			throw new Exception("unable to get Vm  mor for VM.");
		}
		VirtualMachineSnapshotInfo snapInfo = getSnapshotInfo(vmMor);
		if (snapInfo != null) 
		{
			ManagedObjectReference snapmor = snapInfo.getCurrentSnapshot();
			if(snapmor != null)
			{
				return snapmor.get_value();
			}			
		}
		
		return null;
	}

	/**
	 * snapshotName is compared against snapshot IDs, not names; null comes back when the VM has no
	 * snapshot tree.
	 */
	public String getParentSnapshot(ManagedObjectReference vmMor, String snapshotName) throws Exception {

		VirtualMachineSnapshotInfo snapInfo = null;
		VirtualMachineSnapshotTree[] snapTree = null;
		ObjectContent []objSnaps = vmPropManager.getObjectProperties(null, vmMor, new String[]{"snapshot"});
		if (objSnaps != null && objSnaps.length >0) {
			ObjectContent snap = objSnaps[0];
			DynamicProperty []snapary= snap.getPropSet();
			if (snapary != null && snapary.length>0) {
				snapInfo = (VirtualMachineSnapshotInfo)snapary[0].getVal();
				snapTree = snapInfo.getRootSnapshotList();				
			}
		}
		if(snapTree != null) 
		{
			return traverseSnapshotForParent(snapTree, snapshotName);
		}
		return null;
	}

}
