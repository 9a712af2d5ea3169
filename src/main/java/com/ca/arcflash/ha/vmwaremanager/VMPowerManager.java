/*
 * Runs power and lifecycle operations on vSphere virtual machines through the service port held by
 * a VMwarePropertyManager. Each name-and-UUID entry point first turns its arguments into a managed
 * object reference with findVMInstUuid_vmname. It then either starts a vSphere task and takes its
 * outcome from getTaskInfo, or calls a guest operation directly. VMPowerManagerInit must run
 * first, because every operation goes through vmPropManager. Failures surface in three ways,
 * depending on the method: a false return, a thrown Exception, or only a logged error.
 */
package com.ca.arcflash.ha.vmwaremanager;

import com.vmware.vim25.InvalidPowerState;
import com.vmware.vim25.InvalidState;
import com.vmware.vim25.ManagedObjectReference;
import com.vmware.vim25.RuntimeFault;
import com.vmware.vim25.ToolsUnavailable;
import com.vmware.vim25.VimFault;
import com.vmware.vim25.VmConfigFault;

import java.rmi.RemoteException;

import org.apache.log4j.Logger;

public class VMPowerManager
{
	/**
	 * Stays null until VMPowerManagerInit sets it, so any operation called before init fails with
	 * a NullPointerException.
	 */
	private VMwarePropertyManager vmPropManager = null;
	private static Logger log = Logger.getLogger(VMPowerManager.class);
	
	public boolean powerOnVM(String vmname, String optVmUUID) throws Exception
	{
		// The lookup takes the UUID first and the name second, the reverse of this method's
		// parameter order. A null reference means no VM matched, and this is reported as false
		// rather than thrown.
		ManagedObjectReference vmMor = vmPropManager.findVMInstUuid_vmname(optVmUUID, vmname);
		if(vmMor == null)
		{
			log.error("Unable to find VM with " + optVmUUID + " and " + vmname);
			return false;
		}
		
		return powerOnVM(vmMor);
	}
	
	
	public boolean powerOnVM(ManagedObjectReference vmMor) throws Exception
	{
		ManagedObjectReference taskmor = null;
		boolean result =false;
		try
		{
			// The optional host argument is passed as null, so no target host is named in the
			// power-on request.
			taskmor = vmPropManager.getServiceInstance().powerOnVM_Task(vmMor, null);
			// The method's result is the task outcome as reported by getTaskInfo.
			result = vmPropManager.getTaskInfo(taskmor);
		}
		catch(InvalidPowerState  e)
		{
			// A VM already in the wrong power state, such as one that is already on, gives false.
			// Every other fault propagates to the caller.
			log.error("Virtual Machine is in invalid power State");
			return false;
		}

		return result;
	}

	public boolean deleteVM(String vmname, String optVmUUID) throws Exception
	{
		ManagedObjectReference vmMor = vmPropManager.findVMInstUuid_vmname(optVmUUID, vmname);
		if(vmMor == null)
		{
			log.error("Unable to find VM with " + optVmUUID + " and " + vmname);
			return false;
		}
		
		return deleteVM(vmMor);
	}

	public boolean deleteVM(ManagedObjectReference vmMor) throws Exception
	{
		ManagedObjectReference taskmor = null;
		boolean result =false;
		try
		{
			// destroy_Task removes the VM. The same getTaskInfo check decides success.
			taskmor = vmPropManager.getServiceInstance().destroy_Task(vmMor);
			result = vmPropManager.getTaskInfo(taskmor);
		}
		catch(RuntimeFault  e)
		{
			// result is assigned only after getTaskInfo returns, so on either fault the value
			// returned here is still false.
			log.error("Error: Virtual Machine deletion failed with " + e.toString());
			return result;
		}
		catch(VimFault  e)
		{
			log.error("Error: Virtual Machine deletion failed with " + e.toString());
			return result;	
		}

		return result;

	}

	public boolean powerOffVM(String vmname, String optVmUUID) throws Exception
	{
		ManagedObjectReference vmMor = vmPropManager.findVMInstUuid_vmname(optVmUUID, vmname);
		if(vmMor == null)
		{
			log.error("Unable to find VM with " + optVmUUID + " and " + vmname);
			return false;
		}
		
		return powerOffVM(vmMor);
	}

	public boolean powerOffVM(ManagedObjectReference vmMor) throws Exception
	{
		ManagedObjectReference taskmor = null;
		boolean result =false;
		try
		{
			// Power-off takes no host argument. Only InvalidPowerState is turned into false.
			taskmor = vmPropManager.getServiceInstance().powerOffVM_Task(vmMor);
			result = vmPropManager.getTaskInfo(taskmor);
		}
		catch(InvalidPowerState  e)
		{
			log.error("Virtual Machine is in invalid power State");
			return false;
		}
	
		return result;
	}

	/**
	 * Unlike powerOnVM, a missing VM or a failed task here throws instead of returning false.
	 */
	public void resetVM(String vmname, String optVmUUID) throws Exception
	{
		ManagedObjectReference vmMor = vmPropManager.findVMInstUuid_vmname(optVmUUID, vmname);
		if(vmMor == null)
		{
			throw new Exception("Unable to find VM with " + optVmUUID + " and " + vmname);
		}
		ManagedObjectReference taskmor = null;
		log.debug("Reseting virtualmachine '" + vmname + "'");
		taskmor = vmPropManager.getServiceInstance().resetVM_Task(vmMor);
		// A false outcome from the reset task becomes the exception at the else branch, so callers
		// never see a silent failure.
		boolean result = vmPropManager.getTaskInfo(taskmor);
		if(result)
		{
			log.debug("Virtual Machine " + vmname + " reset successfuly");
		}
		else
		{
			throw new Exception("Error: Virtual Machine " + vmname + " reset failed");
		}

	}

	public void suspendVM(String vmname, String optVmUUID) throws Exception
	{
		ManagedObjectReference vmMor = vmPropManager.findVMInstUuid_vmname(optVmUUID, vmname);
		if(vmMor == null)
		{
			throw new Exception("Unable to find VM with " + optVmUUID + " and " + vmname);
		}
		ManagedObjectReference taskmor = null;
		log.debug("Suspending virtualmachine '" + vmname + "'");
		// Same pattern as resetVM: a missing VM or a false task outcome is thrown as an Exception.
		taskmor = vmPropManager.getServiceInstance().suspendVM_Task(vmMor);
		boolean result = vmPropManager.getTaskInfo(taskmor);
		if(result)
		{
			log.debug("Virtual Machine " + vmname + " suspended successfuly");
		}
		else
		{
			throw new Exception("Error: Virtual Machine " + vmname + " suspend failed");
		}
	}

	/**
	 * Guest operations need VMware Tools inside the VM. They return no task, so no completion is
	 * checked.
	 */
	public void rebootVM(String vmname, String optVmUUID) throws Exception
	{
		ManagedObjectReference vmMor = vmPropManager.findVMInstUuid_vmname(optVmUUID, vmname);
		if(vmMor == null)
		{
			throw new Exception("Unable to find VM with " + optVmUUID + " and " + vmname);
		}
		try
		{
			log.debug("Rebooting the virtualmachine '" + vmname + "'");
			vmPropManager.getServiceInstance().rebootGuest(vmMor);
			// Reaching this line only means rebootGuest returned without a fault, not that the
			// guest has finished rebooting.
			log.debug("Guest os in vm '" + vmname + "' rebooted");
		}
		catch(InvalidPowerState e)
		{
			// The three guest-state faults are logged and swallowed, so the caller sees a normal
			// return. Any other fault still propagates.
			log.error("Error : Operation cannot be performed in the current power state of the VM");
		}
		catch(InvalidState e)
		{
			log.error(" Error : Operation cannot be performed because of the VM's current state");
		}
		catch (ToolsUnavailable e) 
		{
			log.error("Error :VMware Tools are not running.");
		}
	
	}

	public void shutdownVM(String vmname, String optVmUUID) throws Exception
	{
		ManagedObjectReference vmMor = vmPropManager.findVMInstUuid_vmname(optVmUUID, vmname);
		if(vmMor == null)
		{
			throw new Exception("Unable to find VM with " + optVmUUID + " and " + vmname);
		}
		try
		{
			log.debug("Shutting down the VM '" + vmname + "'");
			// Asks the guest OS to shut down, in the same way rebootVM asks it to reboot.
			vmPropManager.getServiceInstance().shutdownGuest(vmMor);
			log.debug("Guest os in vm '" + vmname + "' shutdown");
		}
		catch(InvalidPowerState e)
		{
			log.error("Error : Operation cannot be performed in the current power state of the VM");
		}
		catch(InvalidState e)
		{
			log.error("Error :  Operation cannot be performed because of the VM's current state");
		}
		catch (ToolsUnavailable e) 
		{
			log.error("Error :  VMware Tools are not running.");
		}
	}

	public void standbyVM(String vmname, String optVmUUID) throws Exception
	{
		ManagedObjectReference vmMor = vmPropManager.findVMInstUuid_vmname(optVmUUID, vmname);
		if(vmMor == null)
		{
			throw new Exception("Unable to find VM with " + optVmUUID + " and " + vmname);
		}
		try
		{
			log.debug("Putting the guestOs of the vm '" + vmname + "' in standby mode");
			// Standby is requested through the guest the same way, with the same three faults
			// logged and swallowed.
			vmPropManager.getServiceInstance().standbyGuest(vmMor);
			log.debug("GuestOs of vm '" + vmname + "' is put in standby mode");
		}
		catch(InvalidPowerState e)
		{
			log.error("Error :  Operation cannot be performed in the current power state of the VM");
		}
		catch(InvalidState e)
		{
			log.error("Error : Operation cannot be performed because of the VM's current state");
		}
		catch (ToolsUnavailable e) 
		{
			log.error("Error : VMware Tools are not running.");
		}
	}

	public void VMPowerManagerInit(VMwarePropertyManager vmPropMgr) throws Exception
	{
		// Must be called before any other method. The property manager supplies both the VM lookup
		// and the service port.
		vmPropManager = vmPropMgr;
	}
	
	public void mountVMTools(String vmname, String vmUuid) throws Exception
	{
		ManagedObjectReference vmMor = vmPropManager.findVMInstUuid_vmname(vmUuid, vmname);
		if(vmMor == null)
		{
			throw new Exception("Unable to find VM with " + vmUuid + " and " + vmname);
		}
		try {
			// VmConfigFault and InvalidState are only logged. RuntimeFault and RemoteException
			// leave the method unchanged, as does anything else the call throws.
			vmPropManager.getServiceInstance().mountToolsInstaller(vmMor);
		}
		catch(VmConfigFault e)
		{
			log.error("Error :  Operation cannot be performed with the current VM config");
		}
		catch(InvalidState e) {
			log.error("Error :  Operation cannot be performed in the current power state of the VM");
		}
		catch (RuntimeFault e) {
			throw e;
		}
		catch (RemoteException e) {
			throw e;
		}
	}
}
