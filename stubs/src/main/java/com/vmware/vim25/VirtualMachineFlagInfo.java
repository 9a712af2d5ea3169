/* Stand-in for VMware's vim25 client library (com.vmware.vim25), written from this project's callers. */
package com.vmware.vim25;

public class VirtualMachineFlagInfo implements java.io.Serializable {
    private Boolean diskUuidEnabled;

    public Boolean getDiskUuidEnabled() {
        return diskUuidEnabled;
    }

    public void setDiskUuidEnabled(Boolean diskUuidEnabled) {
        this.diskUuidEnabled = diskUuidEnabled;
    }
}
