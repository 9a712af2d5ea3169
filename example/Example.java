import java.util.ArrayList;

import com.ca.arcflash.ha.vmwaremanager.CAVMwareInfrastructureManagerFactory;
import com.ca.arcflash.ha.vmwaremanager.CAVMwareVirtualInfrastructureManager;
import com.ca.arcflash.ha.vmwaremanager.ESXNode;
import com.ca.arcflash.ha.vmwaremanager.VM_Info;

/**
 * Connects to a vSphere server, lists its ESX hosts and the VMs of the first host, then closes.
 * Arguments: server user password protocol port.
 */
public class Example
{
	public static void main(String[] args) throws Exception
	{
		CAVMwareVirtualInfrastructureManager manager = CAVMwareInfrastructureManagerFactory
				.getCAVMwareVirtualInfrastructureManager(args[0], args[1], args[2], args[3], true, Long.parseLong(args[4]));
		if (manager == null)
		{
			System.out.println("Could not connect to " + args[0]);
			return;
		}
		ArrayList<ESXNode> hosts = manager.getESXNodeList();
		for (ESXNode host : hosts)
		{
			System.out.println("ESX host " + host.getEsxName() + " in datacenter " + host.getDataCenter());
		}
		ArrayList<VM_Info> vms = manager.getVMNames(hosts.get(0), false);
		for (VM_Info vm : vms)
		{
			System.out.println("  VM " + vm.getVMName() + " " + vm.getVMvmInstanceUUID() + " " + vm.getvmGuestOS() + (vm.getVMPowerstate() ? " powered on" : " powered off"));
		}
		manager.close();
	}
}
