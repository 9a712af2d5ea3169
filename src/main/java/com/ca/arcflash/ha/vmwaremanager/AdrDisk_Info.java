/*
 * Holds one disk's URL, unit number, size and type. The unit number is a string, and every value
 * stays null or 0 until its setter stores it unchanged.
 */
package com.ca.arcflash.ha.vmwaremanager;

public class AdrDisk_Info
{
	private String diskURL;
	private String unitNumber;
	private long diskSize;
	private String diskType;
	
	
	public AdrDisk_Info()
	{
		diskURL= null;
		unitNumber= null;
		diskSize = 0;
		diskType = null;
	}
	

	public  String getdiskURL() 
	{ 
		return diskURL; 
	}
	
	public  void setdiskURL(String url) 
	{ 
		 diskURL = url; 
	}
	
	public  String getDiskUnitNumber() 
	{ 	
		return unitNumber; 
	}
	
	
	public  void setDiskUnitNumber(String unitNum) 
	{ 
		 unitNumber = unitNum; 
	}
	
	
	public  long getDiskSize() 
	{ 
		return diskSize; 
	}
	
	public  void setDiskSize(long size) 
	{ 
		 diskSize = size; 
	}

	public  String getdiskType() 
	{ 
		return diskType; 
	}
	
	public  void setdiskType(String type) 
	{ 
		 diskType = type; 
	}


}
