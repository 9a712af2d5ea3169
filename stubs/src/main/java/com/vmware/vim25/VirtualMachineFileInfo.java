/* Stand-in for VMware's vim25 client library (com.vmware.vim25), written from this project's callers. */
package com.vmware.vim25;

public class VirtualMachineFileInfo implements java.io.Serializable {
    private String vmPathName;
    private String snapshotDirectory;
    private String suspendDirectory;
    private String logDirectory;

    public String getVmPathName() {
        return vmPathName;
    }

    public void setVmPathName(String vmPathName) {
        this.vmPathName = vmPathName;
    }

    public String getSnapshotDirectory() {
        return snapshotDirectory;
    }

    public void setSnapshotDirectory(String snapshotDirectory) {
        this.snapshotDirectory = snapshotDirectory;
    }

    public String getSuspendDirectory() {
        return suspendDirectory;
    }

    public void setSuspendDirectory(String suspendDirectory) {
        this.suspendDirectory = suspendDirectory;
    }

    public String getLogDirectory() {
        return logDirectory;
    }

    public void setLogDirectory(String logDirectory) {
        this.logDirectory = logDirectory;
    }
}
