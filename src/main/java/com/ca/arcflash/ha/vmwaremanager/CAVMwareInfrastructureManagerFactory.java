/*
 * Creates a CAVMwareVirtualInfrastructureManager and connects it through init, using the given
 * server, credentials, protocol, certificate flag and port.
 */
package com.ca.arcflash.ha.vmwaremanager;

public class CAVMwareInfrastructureManagerFactory 
{  
	private CAVMwareInfrastructureManagerFactory() 
	{
    
	}
  
  	public static CAVMwareVirtualInfrastructureManager
  	getCAVMwareVirtualInfrastructureManager(String esxVCServer, 
  		String userName, String password, String protocol, boolean ignoreCertAuthentidation, long viPort)throws Exception
  	{
    	CAVMwareVirtualInfrastructureManager vmwareVIManagerObj = new CAVMwareVirtualInfrastructureManager();
    	int retVal = vmwareVIManagerObj.init(esxVCServer, userName, password, protocol, ignoreCertAuthentidation, viPort);
    	// A manager is returned only when init returns 0. Any other code gives null, and
    	// exceptions from init reach the caller.
    	if(retVal == 0)
    		return vmwareVIManagerObj;
    	else return null;
    	
    }

}
