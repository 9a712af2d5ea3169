/* Stand-in for VMware's vim25 client library (com.vmware.vim25), written from this project's callers. */
package com.vmware.vim25;

public class VirtualDiskFlatVer2BackingInfo extends VirtualDeviceFileBackingInfo {
    private String diskMode;
    private Boolean thinProvisioned;
    private String uuid;
    private String contentId;
    private String changeId;
    private VirtualDiskFlatVer2BackingInfo parent;

    public String getDiskMode() {
        return diskMode;
    }

    public void setDiskMode(String diskMode) {
        this.diskMode = diskMode;
    }

    public Boolean getThinProvisioned() {
        return thinProvisioned;
    }

    public void setThinProvisioned(Boolean thinProvisioned) {
        this.thinProvisioned = thinProvisioned;
    }

    public String getUuid() {
        return uuid;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    /**
     * contentId has a setter but no getter in this stub, unlike the library class, which can read
     * it back.
     */
    public void setContentId(String contentId) {
        this.contentId = contentId;
    }

    public String getChangeId() {
        return changeId;
    }

    public void setChangeId(String changeId) {
        this.changeId = changeId;
    }

    public VirtualDiskFlatVer2BackingInfo getParent() {
        return parent;
    }

    public void setParent(VirtualDiskFlatVer2BackingInfo parent) {
        this.parent = parent;
    }
}
