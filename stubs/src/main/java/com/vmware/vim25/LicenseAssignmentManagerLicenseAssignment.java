/* Stand-in for VMware's vim25 client library (com.vmware.vim25), written from this project's callers. */
package com.vmware.vim25;

public class LicenseAssignmentManagerLicenseAssignment implements java.io.Serializable {
    private LicenseManagerLicenseInfo assignedLicense;

    public LicenseManagerLicenseInfo getAssignedLicense() {
        return assignedLicense;
    }

    public void setAssignedLicense(LicenseManagerLicenseInfo assignedLicense) {
        this.assignedLicense = assignedLicense;
    }
}
