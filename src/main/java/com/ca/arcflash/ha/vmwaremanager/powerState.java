package com.ca.arcflash.ha.vmwaremanager;

/**
 * Power state of a VM. errorFault is returned when the state cannot be read.
 */
public enum powerState
{
	poweredOn,
	poweredOff,
	suspended,
	errorFault;
}
