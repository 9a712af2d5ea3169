/* Stand-in for VMware's vim25 client library (com.vmware.vim25), written from this project's callers. */
package com.vmware.vim25;

public class LicenseManagerLicenseInfo implements java.io.Serializable {
    private String licenseKey;
    private String editionKey;
    private String name;
    private KeyAnyValue[] properties;

    public String getLicenseKey() {
        return licenseKey;
    }

    public void setLicenseKey(String licenseKey) {
        this.licenseKey = licenseKey;
    }

    public String getEditionKey() {
        return editionKey;
    }

    public void setEditionKey(String editionKey) {
        this.editionKey = editionKey;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public KeyAnyValue[] getProperties() {
        return properties;
    }

    public void setProperties(KeyAnyValue[] properties) {
        this.properties = properties;
    }

    public KeyAnyValue getProperties(int i) {
        return properties[i];
    }

    public void setProperties(int i, KeyAnyValue value) {
        this.properties[i] = value;
    }
}
