/* Stand-in for VMware's vim25 client library (com.vmware.vim25), written from this project's callers. */
package com.vmware.vim25;

public class HostListSummary implements java.io.Serializable {
    private HostConfigSummary config;

    public HostConfigSummary getConfig() {
        return config;
    }

    public void setConfig(HostConfigSummary config) {
        this.config = config;
    }
}
