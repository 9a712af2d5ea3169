/* Stand-in for VMware's vim25 client library (com.vmware.vim25), written from this project's callers. */
package com.vmware.vim25;

/**
 * contentId and parent can be set but not read back in this stub, unlike the library class, which
 * has getters for both.
 */
public class VirtualDiskSparseVer1BackingInfo extends VirtualDeviceFileBackingInfo {
    private String diskMode;
    private String contentId;
    private VirtualDiskSparseVer1BackingInfo parent;

    public String getDiskMode() {
        return diskMode;
    }

    public void setDiskMode(String diskMode) {
        this.diskMode = diskMode;
    }

    public void setContentId(String contentId) {
        this.contentId = contentId;
    }

    public void setParent(VirtualDiskSparseVer1BackingInfo parent) {
        this.parent = parent;
    }
}
