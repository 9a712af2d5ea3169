/*
 * Builds vSphere VirtualDeviceConfigSpec entries that remove, re-add, create, detach, attach and
 * retarget the disks and network cards of one virtual machine. Each spec-building method reads the
 * machine's current device list fresh through the VMwarePropertyManager "config" property instead
 * of caching it. Disk placement works on free controller units: the add and attach paths map each
 * matching controller key to its unused unit numbers, pick one, report it through diskInfo and
 * keep the map in controllerKeyMap for getNewDISKUrl. removeAllDisk must run before
 * addDiskinOrder, because it fills the controller lists and the disk count that addDiskinOrder
 * relies on. Detach serializes the removed VirtualDisk to a file, and attach reads that file back
 * and deletes it.
 */
package com.ca.arcflash.ha.vmwaremanager;

import com.vmware.vim25.ManagedObjectReference;
import com.vmware.vim25.VirtualDevice;
import com.vmware.vim25.VirtualDeviceConfigSpec;
import com.vmware.vim25.VirtualDeviceConfigSpecFileOperation;
import com.vmware.vim25.VirtualDeviceConfigSpecOperation;
import com.vmware.vim25.VirtualDeviceFileBackingInfo;
import com.vmware.vim25.VirtualDisk;
import com.vmware.vim25.VirtualDiskFlatVer2BackingInfo;
import com.vmware.vim25.VirtualEthernetCard;
import com.vmware.vim25.VirtualEthernetCardNetworkBackingInfo;
import com.vmware.vim25.VirtualIDEController;
import com.vmware.vim25.VirtualMachineConfigInfo;
import com.vmware.vim25.VirtualSCSIController;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

import org.apache.log4j.Logger;

public class ReconfigDeviceSpecManager
{
	private static Logger log = Logger.getLogger(ReconfigDeviceSpecManager.class);
	/**
	 * Reference to the one virtual machine whose config every lookup reads; it is set once in the
	 * constructor.
	 */
	private ManagedObjectReference _virtualMachine = null;
	/**
	 * Source of the "config" property and of the bracketed datastore name used for new disk files.
	 */
	private VMwarePropertyManager vmPropManager = null;
	/**
	 * Next SCSI slot for addDiskinOrder. It counts up for the life of this instance, so a second
	 * pass continues where the first stopped.
	 */
	private int scsidiskNumber = 0;
	/**
	 * Next IDE slot for addDiskinOrder. Like the SCSI counter, it is never reset within an
	 * instance.
	 */
	private int idediskNumber = 0;
	/**
	 * Number of disk-backed devices counted by removeAllDisk. It sizes the arrays returned by both
	 * removeAllDisk and addDiskinOrder.
	 */
	private int diskCount = 0;
	/**
	 * Controller key to free unit numbers, rebuilt by each add or attach call. getNewDISKUrl reads
	 * it to tell a newly created SCSI controller from the ones that already existed.
	 */
	private HashMap<Integer, ArrayList<Integer>> controllerKeyMap= null;
	/**
	 * IDE and SCSI controllers in device-list order, captured by removeAllDisk and indexed by
	 * addDiskinOrder when it assigns disks to controllers.
	 */
	ArrayList<VirtualDevice> ideCtlr;
	ArrayList<VirtualDevice> scsiCtlr ;
	public ReconfigDeviceSpecManager(ManagedObjectReference vmMor, VMwarePropertyManager vmPropertyManager)
	{
		vmPropManager = vmPropertyManager;
		_virtualMachine = vmMor;
		
	}

	/**
	 * Post-increment, so the first call returns 0.
	 */
	private int getIDEdiskNumber(){
		return idediskNumber++;
	}

	private int getSCSIdiskNumber(){
		return scsidiskNumber++;
	}

	/**
	 * Returns a one-element remove spec for the device whose label matches case-insensitively, or
	 * null if no label matches.
	 */
	public VirtualDeviceConfigSpec[] getNICDeviceConfigSpecforRemove(String label)throws Exception
	{
		VirtualDeviceConfigSpec[] nicSpec = new VirtualDeviceConfigSpec[1];
		VirtualEthernetCard nic = null;
		nicSpec[0] = new VirtualDeviceConfigSpec();
		VirtualMachineConfigInfo vmConfigInfo = (VirtualMachineConfigInfo)vmPropManager.getDynamicProperty( _virtualMachine,"config");
		VirtualDevice[] deviceList = vmConfigInfo.getHardware().getDevice();
		nicSpec[0].setOperation(VirtualDeviceConfigSpecOperation.remove);
		// There is no break, so when several devices share the label, the last one wins. A
		// matching device that is not a VirtualEthernetCard fails the cast.
		for(int k = 0;k < deviceList.length;k++)
		{
			if(deviceList[k].getDeviceInfo().getLabel().equalsIgnoreCase(label))
			{
				nic = (VirtualEthernetCard)deviceList[k];
			}
		}
		if(nic != null)
			nicSpec[0].setDevice(nic);
		else
		{
			log.error("No device available " +label);
			return null;
		}
		return nicSpec;
	}
	/**
	 * Collects the IDE and SCSI controllers into the shared lists and returns one remove spec per
	 * disk-backed device. There is no file operation, so the disk files stay on the datastore and
	 * can be re-added by addDiskinOrder.
	 */
	public VirtualDeviceConfigSpec[] removeAllDisk()throws Exception{
		int k;
		VirtualDisk disk = null;
		int j=0;
		ideCtlr = new ArrayList<VirtualDevice>();
		scsiCtlr = new ArrayList<VirtualDevice>();

		VirtualMachineConfigInfo vmConfigInfo = (VirtualMachineConfigInfo)vmPropManager.getDynamicProperty( _virtualMachine,"config");
		VirtualDevice[] deviceList = vmConfigInfo.getHardware().getDevice();
		for (int i=0; i<vmConfigInfo.getHardware().getDevice().length; i++)  
		{  
			if(deviceList[i] instanceof VirtualIDEController)
				ideCtlr.add(deviceList[i]);
			else if(deviceList[i] instanceof VirtualSCSIController)
				scsiCtlr.add(deviceList[i]);
			else
			{
				// Any backing whose class name contains "VirtualDisk" counts as a disk. The second
				// loop uses the same test, so j ends equal to the number of disks counted here.
				if ( deviceList[i].getBacking()!= null && (deviceList[i].getBacking().getClass().toString().contains("VirtualDisk"))) {
					diskCount++;
				}
			}
		}
		// The array length comes from the diskCount field, not from a local count.
		VirtualDeviceConfigSpec[] diskSpec = new VirtualDeviceConfigSpec[diskCount];
		for(k = 0;k < deviceList.length;k++)
		{
			if ( deviceList[k].getBacking()!= null && (deviceList[k].getBacking().getClass().toString().contains("VirtualDisk"))) {
				disk = (VirtualDisk)deviceList[k];
				if(disk != null)
				{
					// remove the disk from VM
					diskSpec[j] = new VirtualDeviceConfigSpec();
					diskSpec[j].setDevice(disk);
					diskSpec[j].setOperation(VirtualDeviceConfigSpecOperation.remove);
					j++;
				}
			}
		}

		return diskSpec;
	}

        /**
         * Re-adds disks in the order of DiskURL, giving each one a fresh unit and controller taken
         * from the lists removeAllDisk stored. The counters persist between calls. If an IDE disk
         * would need a slot past the fourth, the method returns null.
         */
        public VirtualDeviceConfigSpec[] addDiskinOrder(ArrayList<String> DiskURL)throws Exception{
		int k;
		VirtualDisk disk = null;
		VirtualMachineConfigInfo vmConfigInfo = (VirtualMachineConfigInfo)vmPropManager.getDynamicProperty( _virtualMachine,"config");
		k = 0;
		int count = 0;
		VirtualDevice[] deviceList = vmConfigInfo.getHardware().getDevice();
		// Sized by diskCount from removeAllDisk. Each URL fills one slot, so DiskURL must not hold
		// more entries than that count.
		VirtualDeviceConfigSpec[] diskSpec = new VirtualDeviceConfigSpec[diskCount];
		boolean matched;
		VirtualDiskFlatVer2BackingInfo diskfileBacking = new VirtualDiskFlatVer2BackingInfo();
		// Each URL is matched with a case-sensitive equals, and the scan restarts at device 0 for
		// every URL. A URL matching no disk runs k past the end of deviceList and throws. A disk
		// backing other than FlatVer2 fails the cast.
		while(count < DiskURL.size())
		{
			matched = false;
			if ( deviceList[k].getBacking()!= null && (deviceList[k].getBacking().getClass().toString().contains("VirtualDisk"))) {
			     diskfileBacking = (VirtualDiskFlatVer2BackingInfo)deviceList[k].getBacking();
			     if((diskfileBacking.getFileName()).equals(DiskURL.get(count)))
			     {
				      matched = true;
			     }
			}
			if(matched)
			{
				disk = (VirtualDisk)deviceList[k];
				boolean bIDE = false;
				boolean bSCSI = false;
				// Resets the scan so the next URL is searched from the start of the device list.
				k=0;	
				diskSpec[count] = new VirtualDeviceConfigSpec();
				// A disk whose original controller is not in ideCtlr is treated as SCSI, even when
				// its controller is of some other type.
				for(int j=0;j < ideCtlr.size();j++)
				{ 
					if(disk.getControllerKey().intValue() == ideCtlr.get(j).getKey())
					{
						bIDE = true;
						break;
					}
				}
				if(!bIDE)
				{
					bSCSI = true;
				}
				if(bSCSI)
				{
					// The counter runs across all SCSI disks and skips unit 7. Counter 0..6 gives
					// units 0..6 on scsiCtlr[0], 7 becomes 8, and 16 gives scsiCtlr[1] unit 0.
					// There must be enough entries in scsiCtlr for ctlrIndex.
					int unitNumber = getSCSIdiskNumber();
					if(unitNumber%16 == 7)
						unitNumber = getSCSIdiskNumber();
					int ctlrIndex = unitNumber/16;
					disk.setUnitNumber(unitNumber%16);
					disk.setControllerKey(scsiCtlr.get(ctlrIndex).getKey());
				}
				else
				{
					// Counter 0 gives ideCtlr[0] unit 1. Counter 1 gives ideCtlr[1] unit 0,
					// counter 2 gives ideCtlr[1] unit 1, and counter 3 gives ideCtlr[2] unit 0.
					// ideCtlr must hold an entry at each ctlrIndex used.
					int unitNumber = getIDEdiskNumber(); 
					int ctlrIndex = (unitNumber+1) / 2;
					if(unitNumber == 0)
					{
						disk.setUnitNumber(unitNumber+1);
					}
					else 
					{
						disk.setUnitNumber((unitNumber-1) % 2);
					}
					// Counter 4 and later return null for the whole call. The disk's unit number
					// has already been changed by this point.
					if(unitNumber > 3)
					{
						return null;
					}
					disk.setControllerKey(ideCtlr.get(ctlrIndex).getKey());
				}
				// The spec carries the same VirtualDisk object read from config, now with its
				// controller and unit rewritten. There is no file operation, so the existing file
				// is attached.
				diskSpec[count].setDevice(disk);
				diskSpec[count].setOperation(VirtualDeviceConfigSpecOperation.add);
				count++;
			}
			else
			{
				k++;
			}
		}
		return diskSpec;
	}	


	/**
	 * Points the first NIC whose label matches case-insensitively at the network named nWName, by
	 * editing its backing in place, and returns a one-element edit spec. Returns null if no label
	 * matches.
	 */
	public VirtualDeviceConfigSpec[] changeNic(String nwLabel, String nWName)throws Exception
	{
		VirtualMachineConfigInfo vmConfigInfo = (VirtualMachineConfigInfo)vmPropManager.getDynamicProperty( _virtualMachine,"config");
		VirtualDeviceConfigSpec[] nicSpec = new VirtualDeviceConfigSpec[1];
		VirtualEthernetCard nic = null;
		VirtualEthernetCardNetworkBackingInfo vBackInfo = null;

		VirtualDevice[] deviceList = vmConfigInfo.getHardware().getDevice();
		nicSpec[0] = new VirtualDeviceConfigSpec();
		nicSpec[0].setOperation(VirtualDeviceConfigSpecOperation.edit);
		for(int k = 0;k < deviceList.length;k++)
		{
			if(deviceList[k].getDeviceInfo().getLabel().equalsIgnoreCase(nwLabel))
			{
				nic = (VirtualEthernetCard)deviceList[k];
				// The backing must be a VirtualEthernetCardNetworkBackingInfo; other backing types
				// fail this cast.
				vBackInfo = (VirtualEthernetCardNetworkBackingInfo)nic.getBacking();
				vBackInfo.setDeviceName(nWName);
				break;
			}
		}
		if(nic != null)
		{
			nicSpec[0].setDevice(nic);
		}
		else
		{
			log.error("No device available ");
			return null;
		}
		return nicSpec;

	}	

	/**
	 * Returns the list 0 .. maxDiskUnitNumbers-1; for example, 2 gives [0, 1].
	 */
	private ArrayList<Integer> getArrayListforAllUnits(int maxDiskUnitNumbers)	    
	{	    
	        ArrayList<Integer> tempDiskUnitNumerList = new ArrayList<Integer>();	    
	        for(int unitNumber =0; unitNumber < maxDiskUnitNumbers ; unitNumber++)	    
	        {	        
	                tempDiskUnitNumerList.add(unitNumber);	        
	        }
	        return tempDiskUnitNumerList;	    
	}		
	/**
	 * Builds a spec that creates a new persistent flat disk of diskSizeinKB on the datastore.
	 * diskControllerType 1 places it on SCSI and 2 on IDE; other values, or a null datastoreName,
	 * return null. diskInfo must have room for two entries and receives the chosen controller key
	 * and unit number.
	 */
	public VirtualDeviceConfigSpec getDiskDeviceConfigSpecforAdd(String datastoreName, boolean isThinProvisioning, int diskControllerType, long diskSizeinKB, int[] diskInfo)throws Exception    	
	{        
	        if(datastoreName != null)	        
	        {	    			
	        	if(diskControllerType != 1 && diskControllerType != 2)
	        		return null;
	                VirtualDeviceConfigSpec diskSpec = new VirtualDeviceConfigSpec();	            
        		diskSpec.setOperation(VirtualDeviceConfigSpecOperation.add);	            
                // The file operation "create" makes vSphere create the backing file along with the
                // device. Only the bracketed datastore name is supplied as the file name.
                diskSpec.setFileOperation(VirtualDeviceConfigSpecFileOperation.create);	            
	                VirtualDisk disk = new VirtualDisk();	            
	                VirtualDiskFlatVer2BackingInfo diskfileBacking = new VirtualDiskFlatVer2BackingInfo();	            
	                diskfileBacking.setDiskMode("persistent");	            
	                diskfileBacking.setFileName(vmPropManager.getDataStoreinBracket(datastoreName));	            
	                diskfileBacking.setThinProvisioned(isThinProvisioning);	            
	                disk.setBacking(diskfileBacking);	            
	                disk.setCapacityInKB(diskSizeinKB);	
	                // A negative key marks a device that is new in this spec; vSphere assigns the
	                // real key.
	                disk.setKey(-100001);
	            
	                int resultControllerKey= -1;	            
	                int resultUnitNumber = -1;		
    				// Recreated on every call, so it reflects only this machine and the controller
    				// type of this call.
    				controllerKeyMap = new HashMap<Integer, ArrayList<Integer>>();			
					VirtualMachineConfigInfo vmConfigInfo = (VirtualMachineConfigInfo)vmPropManager.getDynamicProperty( _virtualMachine,"config");
					
					VirtualDevice[] deviceList = vmConfigInfo.getHardware().getDevice();
					for (int i=0; i<vmConfigInfo.getHardware().getDevice().length; i++)			
					{		
					       /*To Do: Get the max controller keys that are allowed*/				
							if(deviceList[i] instanceof VirtualIDEController && diskControllerType == 2) 			
							{			
							        //Since we have only 2 disks for each controller				
							        ArrayList<Integer> tempDiskUnitNumerList = getArrayListforAllUnits(2);				
							        controllerKeyMap.put(deviceList[i].getKey(), tempDiskUnitNumerList);			
							 }
							else if(deviceList[i] instanceof VirtualSCSIController && diskControllerType == 1) 			
							{		
								 //Since we have only 15 disks for each controller				
							     ArrayList<Integer> tempDiskUnitNumerList = getArrayListforAllUnits(16);				
							     // For SCSI, unit 7 is dropped from the candidates, leaving 0-6
							     // and 8-15.
							     tempDiskUnitNumerList.remove(tempDiskUnitNumerList.indexOf(7));				
							     controllerKeyMap.put(deviceList[i].getKey(), tempDiskUnitNumerList);			
							 }
					 }
					// Disk and CD-ROM backings take their unit out of the candidate list of their
					// controller. For example, SCSI disks on key 1000 at units 0 and 1 leave 2-6
					// and 8-15 on 1000. Devices on controllers not in the map are ignored.
					for (int i=0; i<vmConfigInfo.getHardware().getDevice().length; i++)			
					{			
					     if(deviceList[i].getBacking() != null && (deviceList[i].getBacking().getClass().toString().contains("VirtualDisk")|| deviceList[i].getBacking().getClass().toString().contains("VirtualCdrom"))) 			
					     {							
					     	ArrayList<Integer> diskUnitNumerList = controllerKeyMap.get(deviceList[i].getControllerKey());				
					     	if(diskUnitNumerList != null)				
					     		diskUnitNumerList.remove(diskUnitNumerList.indexOf(deviceList[i].getUnitNumber()));			
						}		
					}		
					// A TreeMap iterates keys in ascending order. Because the lists are shared
					// with controllerKeyMap, reading from either map gives the same units.
					Map<Integer, ArrayList<Integer>> sortedMap = new TreeMap<Integer, ArrayList<Integer>>(controllerKeyMap);	
					//Now, let us the key with lowest value and has unit number.	
					Set controllerKeys = sortedMap.keySet();	
					Iterator It = controllerKeys.iterator();
					while (It.hasNext()) {			
								Integer curController = (Integer) It.next();	
								ArrayList<Integer> unitNumbers = controllerKeyMap.get(curController);	
								if (unitNumbers == null || unitNumbers.size() == 0) {			
									continue;	
								}			
								resultControllerKey = curController.intValue();			
								// The first remaining entry is the lowest free unit, since each
								// list was built in ascending order.
								resultUnitNumber = unitNumbers.get(0);			
								diskInfo[0] = resultControllerKey;			
								diskInfo[1] = resultUnitNumber;			
								break;			
					}
					//Now look for the next logical value.
				 	if (resultUnitNumber >= 0 && resultControllerKey >= 0)			
				 	{
				 	}			
				 	else if(diskControllerType == 2)			
				 	{			
						//No free IDE unit and another IDE controller cannot be added				
						log.error("We cannot add one more IDE controller.");			
						return null;			
					}
				 	else if(controllerKeys.size() == 4)
				 	{			
						log.error("Maximum number of SCSI controller reached");			
						return null;			
					}
					else{			
						//Add one more controller matching the type				
				        diskInfo[0] = controllerKey.SCSCICONTROLLERKEY.keyValue;			
						diskInfo[1] = 0;			
						resultControllerKey = controllerKey.SCSCICONTROLLERKEY.keyValue;			
						resultUnitNumber = 0;			
					}		
					disk.setUnitNumber(resultUnitNumber);		
					disk.setControllerKey(resultControllerKey);			
					diskSpec.setDevice(disk);	            
					return diskSpec;	        
		    }	        
			else			
			{			
				return null;	        
			    }		
   	 }

	
	/**
	 * Returns a remove spec for the disk whose backing file matches diskURL case-insensitively.
	 * The file operation "destroy" also deletes the disk file from the datastore. Returns null if
	 * no disk matches.
	 */
	public VirtualDeviceConfigSpec getDiskDeviceConfigSpecforRemove(String diskURL)throws Exception
	{
		VirtualDisk disk = null;
		VirtualDeviceFileBackingInfo vBackInfo;
		VirtualDeviceConfigSpec diskSpec = new VirtualDeviceConfigSpec();
		VirtualMachineConfigInfo vmConfigInfo = (VirtualMachineConfigInfo)vmPropManager.getDynamicProperty( _virtualMachine,"config");
		VirtualDevice[] deviceList = vmConfigInfo.getHardware().getDevice();
		for(int i=0;i<deviceList.length;i++)
		{
			// Only the four flat and sparse backing types are matched. Because there is no break,
			// the last matching disk wins.
			if((deviceList[i].getBacking() != null) && (((deviceList[i].getBacking().getClass().getCanonicalName().indexOf("VirtualDiskFlatVer1BackingInfo") != -1)) ||(deviceList[i].getBacking().getClass().getCanonicalName().indexOf("VirtualDiskFlatVer2BackingInfo") != -1)||(deviceList[i].getBacking().getClass().getCanonicalName().indexOf("VirtualDiskSparseVer1BackingInfo") != -1)||(deviceList[i].getBacking().getClass().getCanonicalName().indexOf("VirtualDiskSparseVer2BackingInfo") != -1)))
			{
				vBackInfo = (VirtualDeviceFileBackingInfo)deviceList[i].getBacking();
				if(diskURL.equalsIgnoreCase(vBackInfo.getFileName()))
					disk = (VirtualDisk)deviceList[i];
			}
		}
		if(disk != null)
		{
			diskSpec.setOperation(VirtualDeviceConfigSpecOperation.remove);
			diskSpec.setFileOperation(VirtualDeviceConfigSpecFileOperation.destroy);
			diskSpec.setDevice(disk);
			return diskSpec;
		}
		else
		{
			log.error("No device found " + diskURL);
			return null;
		}
	}

	//for detach operation
	public VirtualDeviceConfigSpec getDiskDeviceConfigSpecforDetach(String vmName, String diskURL)throws Exception
	{
		VirtualDisk disk = null;
		VirtualDeviceFileBackingInfo vBackInfo;
		VirtualDeviceConfigSpec diskSpec = new VirtualDeviceConfigSpec();
		VirtualMachineConfigInfo vmConfigInfo = (VirtualMachineConfigInfo)vmPropManager.getDynamicProperty( _virtualMachine,"config");
		VirtualDevice[] deviceList = vmConfigInfo.getHardware().getDevice();
		for(int i=0;i<deviceList.length;i++)
		{
			if((deviceList[i].getBacking() != null) && (((deviceList[i].getBacking().getClass().getCanonicalName().indexOf("VirtualDiskFlatVer1BackingInfo") != -1)) ||(deviceList[i].getBacking().getClass().getCanonicalName().indexOf("VirtualDiskFlatVer2BackingInfo") != -1)||(deviceList[i].getBacking().getClass().getCanonicalName().indexOf("VirtualDiskSparseVer1BackingInfo") != -1)||(deviceList[i].getBacking().getClass().getCanonicalName().indexOf("VirtualDiskSparseVer2BackingInfo") != -1)))
			{
				vBackInfo = (VirtualDeviceFileBackingInfo)deviceList[i].getBacking();
				if(diskURL.equalsIgnoreCase(vBackInfo.getFileName()))
					disk = (VirtualDisk)deviceList[i];
			}
		}
		if(disk != null)
		{
			//save the disk information in file
			//we need to save "disk" object here
			
			String fileName = diskURL.substring(diskURL.lastIndexOf("/")+1, diskURL.lastIndexOf(".vmdk")) + "_vmdk" + ".obj";
			// Each VM gets its own folder under the install path's Configuration\DiskInfo, with
			// Windows separators, so identically named disks of different VMs do not collide.
			String dirName = DeviceListObject.D2DInstallPath + "Configuration\\DiskInfo\\" + vmName;
			File file = new File(dirName);
			boolean bSuccess=false;
			if (!file.exists())
			{
				bSuccess = file.mkdirs();
				if (!bSuccess)
				{
					System.out.println("Failed to create DiskInfo dir.");
					return null;
				}
			}
			
		    VirtualDevice vDevice = disk;			    
		    
		    FileOutputStream fout = null;
		    try {
		      // An existing object file with the same name is overwritten.
		      fout = new FileOutputStream(dirName + "\\" + fileName);
		      ObjectOutputStream oos = new ObjectOutputStream(fout);
		      oos.writeObject(vDevice);
		      oos.close();
		    }
		    catch (Exception e) {
		    	// A write failure is logged, and null is returned before any spec is set, so the
		    	// disk stays attached.
		    	log.error(e.getMessage() == null ? e : e.getMessage());		    	
		    	return null;
		    }
		    finally {
		    	if (fout != null)
		    		fout.close();
		    }
		    
			// With no file operation, only the device is removed and the vmdk file is kept.
			diskSpec.setOperation(VirtualDeviceConfigSpecOperation.remove);
			diskSpec.setDevice(disk);
			return diskSpec;
		}
		else
		{
			log.error("No device found " +diskURL);
			return null;
		}
	}
	
	//for attach operation
	public VirtualDeviceConfigSpec getDiskDeviceConfigSpecforAttach(String vmName, String diskURL, String controllerType, int[] diskInfo)throws Exception
	{
		/*
		 * diskControllerType ==1 -- SCSI
		 * diskControllerType ==2 -- IDE
		 * */
		
		int diskControllerType=0;
		
		VirtualDisk disk = new VirtualDisk();
		VirtualDeviceConfigSpec diskSpec = new VirtualDeviceConfigSpec();
		
		if (controllerType!=null)
		{
			if (controllerType.equalsIgnoreCase("IDE"))
			{
				diskControllerType=2;
			} else if (controllerType.equalsIgnoreCase("SCSI"))
			{
				diskControllerType=1;
			}
		}
		else
		{
			// A null or unrecognized controllerType leaves 0, which matches no controller. The map
			// then stays empty, its size is not 4, and the disk goes to unit 0 of the
			// SCSCICONTROLLERKEY controller.
			diskControllerType=0;
		}
		
			VirtualDevice vDevice = new VirtualDevice();;

			// This name and directory must match the ones built in
			// getDiskDeviceConfigSpecforDetach, or the saved object is not found.
			String fileName = diskURL.substring(diskURL.lastIndexOf("/")+1, diskURL.lastIndexOf(".vmdk")) + "_vmdk" + ".obj";
			String dirName = DeviceListObject.D2DInstallPath + "Configuration\\DiskInfo\\" + vmName;
			File file = new File(dirName);
			if (!file.exists())
			{
				System.out.println("Failed to find DiskInfo dir.");
				return null;
			}
			
		      FileInputStream fin = null;
		      try {
		          File disk_obj;
		          disk_obj=new File(dirName + "\\" + fileName);
		          if(disk_obj.exists())
		          {
			    	  fin = new FileInputStream(dirName + "\\" + fileName);
			    	  ObjectInputStream ois = new ObjectInputStream(fin);
			    	  vDevice = (VirtualDevice) ois.readObject();
			    	  ois.close();
			    	  // The file is deleted only after a successful read. On a failure the catch
			    	  // returns null and the file stays.
			    	  disk_obj.delete();
		          }
		          else
		          { 
		        	  log.error("Failed to find the disk object for disk " + diskURL);
		        	  return null;
		          }
		      }
		          catch(Exception e) {
		        	  log.error(e.getMessage() == null ? e : e.getMessage());
		        	  return null;
		      }
		      finally {
		    	  if (fin != null)
		    		  fin.close();
		      }
		      
			if(vDevice != null)
			{
				// The restored object keeps its saved key and backing; only its controller and
				// unit are replaced below.
				disk = (VirtualDisk)vDevice;
			    if(disk != null)
				{
						int resultControllerKey= -1;	            
		                int resultUnitNumber = -1;		
	    				controllerKeyMap = new HashMap<Integer, ArrayList<Integer>>();			
						VirtualMachineConfigInfo vmConfigInfo = (VirtualMachineConfigInfo)vmPropManager.getDynamicProperty( _virtualMachine,"config");
						
						VirtualDevice[] deviceList = vmConfigInfo.getHardware().getDevice();
						for (int i=0; i<vmConfigInfo.getHardware().getDevice().length; i++)			
						{		
						       /*To Do: Get the max controller keys that are allowed*/				
								if(deviceList[i] instanceof VirtualIDEController && diskControllerType == 2) 			
								{			
								        //Since we have only 2 disks for each controller				
								        ArrayList<Integer> tempDiskUnitNumerList = getArrayListforAllUnits(2);				
								        controllerKeyMap.put(deviceList[i].getKey(), tempDiskUnitNumerList);			
								 }
								else if(deviceList[i] instanceof VirtualSCSIController && diskControllerType == 1) 			
								{		
									 //Since we have only 15 disks for each controller				
								     ArrayList<Integer> tempDiskUnitNumerList = getArrayListforAllUnits(16);				
								     tempDiskUnitNumerList.remove(tempDiskUnitNumerList.indexOf(7));				
								     controllerKeyMap.put(deviceList[i].getKey(), tempDiskUnitNumerList);			
								 }
						 }
						for (int i=0; i<vmConfigInfo.getHardware().getDevice().length; i++)			
						{			
						     if(deviceList[i].getBacking() != null && (deviceList[i].getBacking().getClass().toString().contains("VirtualDisk")|| deviceList[i].getBacking().getClass().toString().contains("VirtualCdrom"))) 			
						     {							
						     	// Disks and CD-ROMs both occupy a unit, as in the add path.
						     	ArrayList<Integer> diskUnitNumerList = controllerKeyMap.get(deviceList[i].getControllerKey());				
						     	if(diskUnitNumerList != null)				
						     		diskUnitNumerList.remove(diskUnitNumerList.indexOf(deviceList[i].getUnitNumber()));			
							}		
						}		
						//Now, let us take the first key that has a free unit number.
						Set controllerKeys = controllerKeyMap.keySet();	
						Iterator It = controllerKeys.iterator();
						while (It.hasNext()) {			
									Integer curController = (Integer) It.next();	
									ArrayList<Integer> unitNumbers = controllerKeyMap.get(curController);	
									if (unitNumbers == null || unitNumbers.size() == 0) {			
										continue;	
									}			
									resultControllerKey = curController.intValue();			
									resultUnitNumber = unitNumbers.get(0);			
									diskInfo[0] = resultControllerKey;			
									diskInfo[1] = resultUnitNumber;			
									break;			
						}		
						//Now look for the next logical value.
					 	if (resultUnitNumber >= 0 && resultControllerKey >= 0)			
					 	{
					 	}			
					 	else if(diskControllerType == 2)			
					 	{			
							//No free IDE unit and another IDE controller cannot be added				
							log.error("We cannot add one more IDE controller.");			
							return null;			
						}
					 	else if(controllerKeys.size() == 4)
					 	{			
							log.error("Maximum number of SCSI controller reached");			
							return null;			
						}
						else{			
							//Add one more controller matching the type				
					        diskInfo[0] = controllerKey.SCSCICONTROLLERKEY.keyValue;			
							diskInfo[1] = 0;			
							resultControllerKey = controllerKey.SCSCICONTROLLERKEY.keyValue;			
							resultUnitNumber = 0;			
						 }		
						disk.setUnitNumber(resultUnitNumber);	
						disk.setControllerKey(resultControllerKey);
						// No file operation is set, so the existing vmdk is attached rather than
						// created.
						diskSpec.setOperation(VirtualDeviceConfigSpecOperation.add);
						diskSpec.setDevice(disk);
						return diskSpec;	        
			    }	        
				else			
				{			
					log.error("No device found " +diskURL);
					return null;	        
				}
			}
			else
			{
				log.error("No device found " +diskURL);
				return null;
			}
	}
	
	/**
	 * After a reconfigure, finds the disk at the given controller key and unit and returns its
	 * file name, UUID, device key and an empty change ID, or null if none is there. The matched
	 * disk must have a FlatVer2 backing.
	 */
	public Disk_Info getNewDISKUrl(int controllerKey, int diskUnitNumber)throws Exception{
		VirtualMachineConfigInfo vmConfigInfo = (VirtualMachineConfigInfo)vmPropManager.getDynamicProperty( _virtualMachine,"config");
		VirtualDevice[] deviceList = vmConfigInfo.getHardware().getDevice();
		VirtualDisk disk = null;
		Disk_Info diskInf = null;
		// A negative key stands for a SCSI controller created by the reconfigure. It is resolved
		// as the first SCSI controller whose key was not in controllerKeyMap, which the last add
		// or attach call built before that controller existed.
		if(controllerKey < 0)
		{
			if(controllerKeyMap == null)
			{
				throw new Exception ("Unable to retieve the new Disk. Unable to get the Controller Key Map");
			}
			for (int i=0; i<vmConfigInfo.getHardware().getDevice().length; i++)			
			{	
				if(deviceList[i] instanceof VirtualSCSIController)	
				{	
					int key = deviceList[i].getKey();	
					Set controllerKeys = controllerKeyMap.keySet();	
					if(!controllerKeys.contains(key))	
					{
						controllerKey = key;	
						break;	
					}		
				}	
			}
			if(controllerKey < 0)	
			{	throw new Exception ("Unable to retieve the new Disk. Unable to get the Controller Key");		
		   	}	
		}	
		for (int i=0; i<vmConfigInfo.getHardware().getDevice().length; i++)  
		{  
			if ( deviceList[i].getBacking()!= null && (deviceList[i].getBacking().getClass().toString().contains("VirtualDisk"))) {
				disk = (VirtualDisk)deviceList[i];
				if(disk.getControllerKey() == controllerKey && disk.getUnitNumber() == diskUnitNumber)
				{
					diskInf = new Disk_Info();
					VirtualDiskFlatVer2BackingInfo vBackInfo = (VirtualDiskFlatVer2BackingInfo)deviceList[i].getBacking();
					diskInf.setdiskURL(vBackInfo.getFileName());
					diskInf.setUUID(vBackInfo.getUuid());
					diskInf.setchangeID("");
					diskInf.setDiskDeviceKey(deviceList[i].getKey());
					return diskInf;
				}
		   	}
		}
		return null;
	}
	
	public static void main(String[] args) throws Exception
	{
	}
}
