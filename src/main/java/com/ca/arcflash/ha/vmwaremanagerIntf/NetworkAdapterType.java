/*
 * Four NIC adapter models that CAVirtualNICCard converts to and from strings.
 */
package com.ca.arcflash.ha.vmwaremanagerIntf;

public enum NetworkAdapterType {
	Flexible,
	E1000,
	VMXNET2,
	VMXNET3;
}
