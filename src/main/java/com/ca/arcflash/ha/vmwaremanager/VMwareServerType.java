package com.ca.arcflash.ha.vmwaremanager;

/**
 * Kind of server connected to. errorFault is returned when it cannot be told.
 */
public enum VMwareServerType
{
	virtualCenter,
	esxServer,
	errorFault;
}
