package com.ca.arcflash.ha.vmwaremanager;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

/* VM_Info class encapsulates all the information for a virtual machine.
 * 
 */
public class VM_Info
{
	
		private  String vmName = null;
		private  String vmUUID = null;
		private  String vmHostName = null;
		private  String vmVMX = null;
		private  String vmInstanceUUID = null;
		private  String vmEsxHost = null;
		private  String vmGuestOS = null;
		private  boolean powerState = false;
		private String vmIP = null;
		private String vmresPool = null;
		private String vmVersion = null;
		private String errorString = null;
		private long messageCode = 0;
		private boolean isUEFI = false;

		
		
		private String decodeName(String vmName)
		{
			String decodedStr = null;
			try {
				decodedStr =  URLDecoder.decode(vmName, "UTF-8");
			} catch (UnsupportedEncodingException ex) {
				throw new RuntimeException("URL does not support UTF-8");
			}
			return decodedStr;

		}
		/* vm name retrieval methods */
		public String getVMName()
		{
			return vmName;
		}
		public void setVMName(String vmName)
		{
			this.vmName = decodeName(vmName);
		}
		
		public long getMessageCode()
		{
			return messageCode;
		}
		public void setMessageCode(long messageCode)
		{
			this.messageCode = messageCode;
		}

		/* UUID retrieval methods */
		public String getVMUUID()
		{
			return vmUUID;
		}
		public void setVMUUID(String vmUUID)
		{
			this.vmUUID = vmUUID;
		}

		/* Host name retrieval methods */
		public String getVMHostName()
		{
			return vmHostName;
		}
		public void setVMHostName(String vmHostName)
		{
			this.vmHostName = vmHostName;
		}

		/* VMX retrieval methods */
		public String getVMVMX()
		{
			return vmVMX;
		}
		public void setVMVMX(String vmVMX)
		{
			this.vmVMX = vmVMX;
		}

		/* vmInstanceUUID retrieval methods */
		public String getVMvmInstanceUUID()
		{
			return vmInstanceUUID;
		}
		public void setvmInstanceUUID(String instUUDI)
		{
			this.vmInstanceUUID = instUUDI;
		}

		/* ESX host retrieval methods */
		public String getvmEsxHost()
		{
			return vmEsxHost;
		}
		public void setvmEsxHost(String esxHost)
		{
			this.vmEsxHost = esxHost;
		}

		/* Guest OS retrieval methods */
		public String getvmGuestOS()
		{
			return vmGuestOS;
		}
		public void setvmGuestOS(String guestOS)
		{
			this.vmGuestOS = guestOS;
		}
		/* Power state retrieval methods */
		public boolean getVMPowerstate()
		{
			return powerState;
		}
		public void setPowerState(boolean state)
		{
			powerState = state;
		}
		
		/* Get VM IP Address*/
		public String getVMIP()
		{
			return vmIP;
		}
		
		/* Set VM IP address */
		public void setVMIP(String vmIP)
		{
			this.vmIP = vmIP;
		}
		
		/* Get Resource Pool name */
		public String getVMresPool()
		{
			return vmresPool;
		}
		/* Set Resource Pool name */
		public void setVMresPool(String vmresPool)
		{
			this.vmresPool = decodeName(vmresPool);
		}
		/*Set VM version */
		public void setVmVersion(String vmVersion)
		{
			this.vmVersion = vmVersion;
		}
		
		/*Get VM version */
		public String getVmVersion()
		{
			return vmVersion;
		}
		public void setErrorString(String errStr)
		{
			errorString = errStr;
		}
		public String getErrorString()
		{
			return errorString;
		}
		/*	Returns true if the VM BIOS is UEFI	*/
	    public boolean isUEFI ()
	    {
		return isUEFI;	
	    }
	    
	    public void setUEFI (boolean isUEFI)
	    {
		this.isUEFI = isUEFI;
	    }


		public void initialize()
		{
			setVMName("");
			setVMIP("");
			setVMUUID("");
			setVMHostName("");
			setVMVMX("");
			setvmInstanceUUID("");
			setvmEsxHost("");
			setvmGuestOS("");
			setPowerState(false);
			setVMIP("");
			setVMresPool("");
			setVmVersion("");
			setErrorString("");
			setMessageCode(0);
			setUEFI(false);
		}
}
