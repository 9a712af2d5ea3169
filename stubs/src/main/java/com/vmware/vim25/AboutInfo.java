/* Stand-in for VMware's vim25 client library (com.vmware.vim25), written from this project's callers. */
package com.vmware.vim25;

public class AboutInfo implements java.io.Serializable {
    private String version;
    private String apiType;

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public String getApiType() {
        return apiType;
    }

    public void setApiType(String apiType) {
        this.apiType = apiType;
    }
}
