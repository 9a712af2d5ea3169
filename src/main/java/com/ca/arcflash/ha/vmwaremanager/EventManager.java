package com.ca.arcflash.ha.vmwaremanager;

import com.vmware.vim25.ManagedObjectReference;
import com.vmware.vim25.VimPortType;

/**
 * This manager class handles the Event maintenance in VSphere server
 *
 */
public class EventManager {
	/**
	 * EventManagerInit must run before any Log method, otherwise _service is still null.
	 */
	private VMwarePropertyManager vmPropManager = null;
	private ManagedObjectReference _eventManager;
	private VimPortType _service;
	/**
	 * The product name is looked up once, when the instance is created, and used as a prefix in
	 * every lifecycle message.
	 */
	String prodName = VMwareMgrMessages.getResource("ConverionAgent");

	/**
	 * This method initializes the variables.
	 * VMwarePropertyManager instance is needed as an input parameter.
	 * 
	 * @param vmPropMgr
	 * @throws Exception
	 */
	public void EventManagerInit(VMwarePropertyManager vmPropMgr) throws Exception{
		vmPropManager = vmPropMgr;
		_eventManager = vmPropManager.getEventManager();
		_service = vmPropManager._service;
	}
	/**
	 * This method writes the VM operation start event to VSphere Server.
	 * 
	 * @param vmMoref
	 * @param vmName
	 * @throws Exception
	 */

	public void LogVCMStarted(ManagedObjectReference vmMoref,String vmName) throws Exception{
		// The result reads prodName + " Operation Started for VM " + vmName; the other lifecycle
		// messages differ only in the verb.
		_service.logUserEvent(_eventManager, vmMoref, prodName+" Operation Started for VM "+vmName);
	}
	/**
	 * 
	 * This method writes the VM operation completed event to VSphere Server.
	 * @param vmMoref
	 * @param vmName
	 * @throws Exception
	 */
	public void LogVCMCompleted(ManagedObjectReference vmMoref,String vmName) throws Exception{
		_service.logUserEvent(_eventManager, vmMoref, prodName+" Operation Completed for VM "+vmName);
	}
	/**
	 * This method writes the VM operation cancellation event to VSphere Server.
	 * @param vmMoref
	 * @param vmName
	 * @throws Exception
	 */
	public void LogVCMCancelled(ManagedObjectReference vmMoref,String vmName) throws Exception{
		_service.logUserEvent(_eventManager, vmMoref, prodName+" Operation Cancelled for VM "+vmName);
	}
	/**
	 * This method writes the VM operation failure event to VSphere Server.
	 * @param vmMoref
	 * @param vmName
	 * @throws Exception
	 */
	public void LogVCMFailed(ManagedObjectReference vmMoref,String vmName) throws Exception{
		_service.logUserEvent(_eventManager, vmMoref, prodName+" Operation Failed for VM "+vmName);
	}
	/**
	 * This method writes the user generated event to VSphere server.
	 * @param vmMor
	 * @param evntMessage
	 * @throws Exception
	 */
	public void LogUserEvent(ManagedObjectReference vmMor, String evntMessage) throws Exception{
		// The message is passed to the server unchanged, with no product prefix.
		_service.logUserEvent(_eventManager, vmMor, evntMessage);
	}
	
}
