package com.ca.arcflash.ha.vmwaremanager;

/**
 * Base keys for devices added through a config spec. The values are negative, as keys of devices
 * not yet created are, and far apart, so that keys counted down from different bases do not meet.
 */
public enum controllerKey
{
	SCSCICONTROLLERKEY(-100),
	NICKEY(-10000),
	CDROMKEY(-20000),
	DISKKEY(-30000),
	DEVICEKEY(-40000);

	public final int keyValue;

	controllerKey(int keyValue)
	{
		this.keyValue = keyValue;
	}
}
