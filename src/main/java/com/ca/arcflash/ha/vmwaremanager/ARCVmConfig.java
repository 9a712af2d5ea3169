/*
 * Holds the configuration of one virtual machine: name, uuid, guest ids and names, memory,
 * hardware version, datastore, disk controller settings, CPU count, host, datacenter, resource
 * pool and a UEFI flag. Every value starts as null, 0 or false and changes only through its
 * setter, which stores the argument unchanged with no check. The fields have package access, so
 * classes in the same package can read or write them without the accessors.
 */
package com.ca.arcflash.ha.vmwaremanager;

public class ARCVmConfig 
{
	String vmName;
	String uuid;
	String guestID;
	String alternateGuestName;
	long memoryMB;
	String guestFullName;
	String vmVersion;
	String datastoreOfVM;
	/**
	 * IDEDiskController is only a flag, while SCSIDiskController is a string that stays null until
	 * it is set.
	 */
	boolean IDEDiskController;
	String SCSIDiskController;
	int cpuCount;
	String esxHost;
	String dcNameString;
	/**
	 * Read and written only through getresPoolString and setresPoolString.
	 */
	String resroucePool;
	boolean isUEFI;
	
	
	/**
	 * A new instance has every string null and every number or flag at 0 or false, so callers must
	 * set the values they need before reading them.
	 */
	public ARCVmConfig()
	{
		vmName = null;
		uuid = null;
		guestID = null;
		alternateGuestName = null;
		memoryMB = 0;
		guestFullName = null;
		vmVersion = null;
		datastoreOfVM = null;
		IDEDiskController = false;
		SCSIDiskController = null;
		cpuCount = 0;
		esxHost = null;
		dcNameString = null;
		resroucePool = null;
		isUEFI=false;
		
	}
	

	public String getVmName() 
	{ 
		return vmName; 
	}
	
	public void setVmName(String x) 
	{ 
		 vmName = x; 
	}
	
	public String getUuid() 
	{ 
		return uuid; 
	}
	
	public void setUuid(String x) 
	{ 
		 uuid = x; 
	}
	
	public String getGuestID() 
	{ 
		return guestID; 
	}

	public void setGuestID(String x) 
	{ 
		 guestID = x; 
	}

	public String getAlternateGuestName() 
	{ 
		return alternateGuestName; 
	}
	
	public void setAlternateGuestName(String x) 
	{ 
		 alternateGuestName = x; 
	}

	public long getMemoryMB() 
	{ 
		return memoryMB; 
	}

	public void setMemoryMB(long x) 
	{ 
		 memoryMB = x; 
	}
	
	public String getGuestFullName() 
	{ 
		return guestFullName; 
	}
	
	public void setGuestFullName(String x) 
	{ 
		 guestFullName = x; 
	}
	
	public String getVmVersion() 
	{ 
		return vmVersion; 
	}
	
	public void setVmVersion(String x) 
	{ 
		 vmVersion = x; 
	}
	
	public String getDatastoreOfVM() 
	{ 
		return datastoreOfVM; 
	}
	
	public void setDatastoreOfVM(String x) 
	{ 
		 datastoreOfVM = x; 
	}

	public boolean getIDEDiskController() 
	{ 
		return IDEDiskController; 
	}

	public void setIDEDiskController(boolean x) 
	{ 
		 IDEDiskController = x; 
	}
	
	public String getSCSIDiskController() 
	{ 
		return SCSIDiskController; 
	}
	
	public void setSCSIDiskController(String x) 
	{ 
		 SCSIDiskController = x; 
	}

	public int getCpuCount() 
	{ 
		return cpuCount; 
	}

	public void setCpuCount(int x) 
	{ 
		 cpuCount = x; 
	}
	
	public String getEsxHost() 
	{ 
		return esxHost; 
	}
	
	public void setEsxHost(String x) 
	{ 
		 esxHost = x; 
	}
	
	public String getDcNameString() 
	{ 
		return dcNameString; 
	}
	
	public void setDcNameString(String x) 
	{ 
		 dcNameString = x; 
	}
	
	/**
	 * The getter and setter names differ from the field they use, resroucePool.
	 */
	public String getresPoolString() 
	{ 
		return resroucePool; 
	}
	
	public void setresPoolString(String x) 
	{ 
		 resroucePool = x; 
	}
	public boolean getIsUEFI() 
	{ 
		return isUEFI; 
	}

	public void setIsUEFI(boolean x) 
	{ 
		 isUEFI = x; 
	}
	
	
}
