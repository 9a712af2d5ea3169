/*
 * Mutable holder for one virtual disk's settings: capacity in kilobytes, controller, datastore,
 * disk URL and a thin-provisioning flag, each with a getter and setter. Fields start at 0, null
 * and false, and no setter validates its input.
 */
package com.ca.arcflash.ha.vmwaremanagerIntf;

public class CAVirtualDisk {

	public long getCapacityinKB() {
		return capacityinKB;
	}

	public void setCapacityinKB(long capacityinKB) {
		this.capacityinKB = capacityinKB;
	}

	public String getDiskController() {
		return diskController;
	}

	public void setDiskController(String diskController) {
		this.diskController = diskController;
	}

	public String getDiskDataStore() {
		return diskDataStore;
	}

	public void setDiskDataStore(String diskDataStore) {
		this.diskDataStore = diskDataStore;
	}

	public String getDiskURL() {
		return diskURL;
	}

	public void setDiskURL(String url) {
		this.diskURL = url;
	}

	/**
	 * Package-private rather than private, so classes in this package can read and write these
	 * fields directly, bypassing the accessors.
	 */
	long capacityinKB = 0;
	String diskController = null;
	String diskDataStore = null;
	public boolean getThinProvisioning(){
		return thinProvisioning;
	}
	public void setThinProvisioning(boolean thinProvisioning){
		this.thinProvisioning = thinProvisioning;
	}
	String diskURL = null;
	boolean thinProvisioning=false;

}
