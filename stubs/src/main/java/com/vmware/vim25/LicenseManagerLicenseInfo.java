/* Stand-in for VMware's vim25 client library (com.vmware.vim25), written from this project's callers. */
package com.vmware.vim25;

public class LicenseManagerLicenseInfo implements java.io.Serializable {
    private KeyAnyValue[] properties;

    public KeyAnyValue[] getProperties() {
        return properties;
    }

    public void setProperties(KeyAnyValue[] properties) {
        this.properties = properties;
    }
}
