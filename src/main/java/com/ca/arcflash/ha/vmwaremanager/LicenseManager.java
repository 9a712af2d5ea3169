package com.ca.arcflash.ha.vmwaremanager;

import com.vmware.vim25.KeyAnyValue;
import com.vmware.vim25.KeyValue;
import com.vmware.vim25.LicenseAssignmentManagerLicenseAssignment;
import com.vmware.vim25.LicenseManagerLicenseInfo;
import com.vmware.vim25.ManagedObjectReference;
import com.vmware.vim25.ServiceContent;
import com.vmware.vim25.VimPortType;

import java.util.ArrayList;

import org.apache.log4j.Logger;

/**
 * Determines whether the vStorage feature is licensed, either for one host through license
 * assignments or from the license manager's own license list.
 */
public class LicenseManager {

	private ManagedObjectReference _svcRef;
	private VimPortType _service;
	private ServiceContent  _sic;
	private VMwarePropertyManager vmPropManager = null;
	private static Logger log = Logger.getLogger(VMEventsMonitor.class);
	/**
	 * This method initializes the variables.
	 * VMwarePropertyManager instance is needed as an input parameter.
	 * 
	 * @param vmPropMgr
	 * @throws Exception
	 */
	public void LicenseManagerInit(VMwarePropertyManager vmPropMgr) throws Exception{
		// LicenseManagerInit must run before initialize or initialize_esx.
		vmPropManager = vmPropMgr;
		_service = vmPropManager._service;
		_sic = vmPropManager._serviceContent;
		_svcRef = vmPropManager._svcRef;
	}
	/**
	 * Checks whether an esxNode has the valid vStorage license or not
	 * @param host 
	 * 
	 * @returns -1 for any error means license undetermined.
	 *           0 means no vstorage license.
	 *           1 means valid vstorage license.
	 */
	public int initialize(ESXNode host) throws Exception{
		if (host == null) {
			log.error("esxNode is null");
			return -1;
		}
		String esxName = host.getEsxName();
		if (esxName == null){
			log.error("esxhost is null");
			return -1;
		}
		String dcName = host.getDataCenter();
		ManagedObjectReference dcmor = null;
		ArrayList<ManagedObjectReference> dcMors = vmPropManager.getDecendentMoRefs(null, "Datacenter");
		if (dcMors == null) {
			log.error("No datacenters found.");
			throw new Exception ("No datacenters found");
		}
		//Get the datacenter where this host should reside.
		for(int i=0;i<dcMors.size();i++){
			// The match is against the datacenter's managed-object value, not its display name.
			if(dcMors.get(i).get_value().contentEquals(dcName)){
				dcmor = dcMors.get(i);
				break;
			}
		}
		//Throw exception if we couldn't find the datacenter.
		if(dcmor == null){
			log.error("createVMwareVM Failed : Datacenter "+dcName+" not found.");
			throw new Exception("createVMwareVM Failed. Datacenter name not found");
		}
		ManagedObjectReference hfmor = vmPropManager.getHostFolder(dcmor);
		//Get the esx host; fall back to the first host of the datacenter.
		ManagedObjectReference hostmor = vmPropManager.getHost(hfmor,esxName);
		// If the named host is not found, the first host in the datacenter is checked instead, so
		// the result then describes that host.
		if(hostmor == null)
			hostmor = vmPropManager.getFirstDecendentMoRef(dcmor, "HostSystem");
		ManagedObjectReference licMgr = _sic.getLicenseManager();
		ManagedObjectReference LicenseAssignmentManager =
				vmPropManager.getMoRefProp(licMgr, "licenseAssignmentManager");
		LicenseAssignmentManagerLicenseAssignment[] license = 
				_service.queryAssignedLicenses(LicenseAssignmentManager, hostmor.get_value());
		// A null answer means undetermined (-1). An empty array reaches evaluateServer and yields
		// 0.
		if(license == null)
			return -1;
		
		boolean res = evaluateServer(license);
		if (res == true) {
			return 1;
		}
		return 0;
	}
	/**
	 * Checks whether an Esx has a valid vStorage license or not
	 * 
	 * @returns -1 for any error means license undetermined.
	 *           0 means no vstorage license.
	 *           1 means valid vstorage license.
	 */
	public int initialize_esx() throws Exception {
		// Reads the license list straight from the license manager, with no datacenter or host
		// lookup.
		ManagedObjectReference licMgr = _sic.getLicenseManager();
		LicenseManagerLicenseInfo[] license =
				(LicenseManagerLicenseInfo[]) vmPropManager.getDynamicProperty(licMgr, "licenses");
			if(license == null)
				return -1;
			
			boolean res = evaluateesxServer(license);
			if (res == true) {
				return 1;
			}
			return 0;
		}

	/**
	 * Evaluates the licenseAssignment object and checks whether vstorage is present 
	 * in the feature properties.
	 * 
	 * @param licAssignment LicenseAssignment object containing feature properties of license.
	 * 
	 * @returns true if vstorage feature is present, false otherwise
	 */
	private boolean evaluateServer(LicenseAssignmentManagerLicenseAssignment[] licAssignment) {
		boolean isValid = false;

		if(licAssignment != null) {
			KeyAnyValue[] total = null;
			// Every assignment is examined, and a vstorage feature in any one of them makes the
			// result true. The break only leaves the inner loop.
			for(int i = 0; i < licAssignment.length; i ++){
				total = licAssignment[i].getAssignedLicense().getProperties();
			
			if(total != null) {
				for(KeyAnyValue keyAnyValue : total) {
					if(keyAnyValue.getKey().contentEquals("feature")) {
						if(keyAnyValue.getValue() != null) {
							// A feature value is expected to be a KeyValue; any other type throws
							// ClassCastException.
							KeyValue keyValue = (KeyValue) keyAnyValue.getValue();
							if (keyValue.getKey().contentEquals("vstorage")) {
								isValid = true;
								break;
							}
						}
					}
				}
			}
			}
		}

		if (isValid) {
			log.debug("Found the license for vStorage feature.");
		}
		else {
			log.debug("License check for vStorage feature failed.");
		}
		return isValid;
	}
	/**
	 * Evaluates the LicenseInfo object and checks whether vstorage is
	 * present in the feature properties.
	 * 
	 * @param licAssignment LicenseInfo object
	 * 
	 * @returns true if vstorage feature is present, false otherwise
	 */
	private boolean evaluateesxServer(LicenseManagerLicenseInfo[] licAssignment) {
		boolean isValid = false;

		if(licAssignment != null) {
			// Only the first LicenseInfo is checked
			KeyAnyValue[] total = null;
			// An empty array throws ArrayIndexOutOfBoundsException here; a null one never gets
			// this far.
			total = licAssignment[0].getProperties();
			
			if(total != null) {
				for(KeyAnyValue keyAnyValue : total) {
					if(keyAnyValue.getKey().contentEquals("feature")) {
						if(keyAnyValue.getValue() != null) {
							KeyValue keyValue = (KeyValue) keyAnyValue.getValue();
							if (keyValue.getKey().contentEquals("vstorage")) {
								isValid = true;
								break;
							}
						}
					}
				}
			}
		}

		if (isValid) {
			log.debug("Found the license for vStorage feature.");
		}
		else {
			log.debug("License check for vStorage feature failed.");
		}
		return isValid;
	}
	
}
