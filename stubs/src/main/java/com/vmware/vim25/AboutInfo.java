/* Stand-in for VMware's vim25 client library (com.vmware.vim25), written from this project's callers. */
package com.vmware.vim25;

public class AboutInfo implements java.io.Serializable {
    private String name;
    private String version;
    private String build;
    private String apiType;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public String getBuild() {
        return build;
    }

    public void setBuild(String build) {
        this.build = build;
    }

    public String getApiType() {
        return apiType;
    }

    public void setApiType(String apiType) {
        this.apiType = apiType;
    }
}
