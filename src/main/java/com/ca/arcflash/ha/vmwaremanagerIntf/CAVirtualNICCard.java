/*
 * Mutable holder for one virtual NIC's settings: address type, MAC address, label, network name
 * and adapter model. The adapter model is stored as a NetworkAdapterType and can also be set or
 * read as a string, which the two adapterType methods convert.
 */
package com.ca.arcflash.ha.vmwaremanagerIntf;

public class CAVirtualNICCard {

	public String getAddressType() {
		return addressType;
	}

	public void setAddressType(String addressType) {
		this.addressType = addressType;
	}

	public String getMacAddress() {
		return macAddress;
	}

	public void setMacAddress(String macAddress) {
		this.macAddress = macAddress;
	}

	public NetworkAdapterType getadapter() {
		return adapterType;
	}

	public void setadapter(NetworkAdapterType adapter) {
		this.adapterType = adapter;
	}
	/**
	 * Matches case-insensitively, so "vmxnet3" sets VMXNET3. A name outside the four leaves the
	 * previous value unchanged, and a null argument throws NullPointerException from
	 * equalsIgnoreCase.
	 */
	public void setadapterType(String adapterType) {
		if(adapterType.equalsIgnoreCase("E1000"))
				this.adapterType = NetworkAdapterType.E1000;
		else if(adapterType.equalsIgnoreCase("Flexible"))
			this.adapterType = NetworkAdapterType.Flexible;
		else if(adapterType.equalsIgnoreCase("VMXNET2"))
			this.adapterType = NetworkAdapterType.VMXNET2;
		else if(adapterType.equalsIgnoreCase("VMXNET3"))
			this.adapterType = NetworkAdapterType.VMXNET3;
		
	}
	/**
	 * Inverse of setadapterType: after setadapterType("e1000") this returns "E1000"; it returns
	 * null while no model is set.
	 */
	public String getadapterType() {

		if(this.adapterType == NetworkAdapterType.E1000)
				return  "E1000";
		else if(this.adapterType == NetworkAdapterType.Flexible)
			return  "Flexible";
		else if(this.adapterType == NetworkAdapterType.VMXNET2)
			return  "VMXNET2";
		else if(this.adapterType == NetworkAdapterType.VMXNET3)
			return  "VMXNET3";
		else return null;
		
	}

	public String getLabel() {
		return label;
	}

	public void setLabel(String label) {
		this.label = label;
	}

	public String getNetworkName() {
		return networkName;
	}

	public void setNetworkName(String networkName) {
		this.networkName = networkName;
	}

	String addressType = null;
	String macAddress = null;
	NetworkAdapterType adapterType = null;
	String label = null;
	String networkName = null;

}
