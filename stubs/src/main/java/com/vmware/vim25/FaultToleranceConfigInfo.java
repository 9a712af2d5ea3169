/* Stand-in for VMware's vim25 client library (com.vmware.vim25), written from this project's callers. */
package com.vmware.vim25;

public class FaultToleranceConfigInfo implements java.io.Serializable {
    private String role;
    private String[] instanceUuids;
    private String[] configPaths;

    public String getRole() {
        return role;
    }

    public void setRole(String role) {
        this.role = role;
    }

    public String[] getInstanceUuids() {
        return instanceUuids;
    }

    public void setInstanceUuids(String[] instanceUuids) {
        this.instanceUuids = instanceUuids;
    }

    public String getInstanceUuids(int i) {
        return instanceUuids[i];
    }

    public void setInstanceUuids(int i, String value) {
        this.instanceUuids[i] = value;
    }

    public String[] getConfigPaths() {
        return configPaths;
    }

    public void setConfigPaths(String[] configPaths) {
        this.configPaths = configPaths;
    }

    public String getConfigPaths(int i) {
        return configPaths[i];
    }

    public void setConfigPaths(int i, String value) {
        this.configPaths[i] = value;
    }
}
