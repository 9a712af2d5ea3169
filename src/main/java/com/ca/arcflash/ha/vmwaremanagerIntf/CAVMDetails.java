package com.ca.arcflash.ha.vmwaremanagerIntf;

/**
 * Instance UUID and name of a newly created VM.
 */
public class CAVMDetails {

	private String uuid;
	private String vmName;

	public String getUuid() {
		return uuid;
	}

	public void setUuid(String uuid) {
		this.uuid = uuid;
	}

	public String getVmName() {
		return vmName;
	}

	public void setVmName(String vmName) {
		this.vmName = vmName;
	}
}
