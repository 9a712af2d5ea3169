/* Stand-in for VMware's vim25 client library (com.vmware.vim25), written from this project's callers. */
package com.vmware.vim25;

/**
 * Unlike the vim25 class, this stub keeps no vm reference, id, creation time, power state or
 * quiesced flag for a snapshot.
 */
public class VirtualMachineSnapshotTree implements java.io.Serializable {
    private ManagedObjectReference snapshot;
    private String name;
    private String description;
    private String backupManifest;
    private VirtualMachineSnapshotTree[] childSnapshotList;

    public ManagedObjectReference getSnapshot() {
        return snapshot;
    }

    public void setSnapshot(ManagedObjectReference snapshot) {
        this.snapshot = snapshot;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getBackupManifest() {
        return backupManifest;
    }

    public void setBackupManifest(String backupManifest) {
        this.backupManifest = backupManifest;
    }

    public VirtualMachineSnapshotTree[] getChildSnapshotList() {
        return childSnapshotList;
    }

    public void setChildSnapshotList(VirtualMachineSnapshotTree[] childSnapshotList) {
        this.childSnapshotList = childSnapshotList;
    }
}
