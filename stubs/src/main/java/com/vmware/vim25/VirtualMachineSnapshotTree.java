/* Stand-in for VMware's vim25 client library (com.vmware.vim25), written from this project's callers. */
package com.vmware.vim25;

public class VirtualMachineSnapshotTree implements java.io.Serializable {
    private ManagedObjectReference snapshot;
    private ManagedObjectReference vm;
    private String name;
    private String description;
    private int id;
    private VirtualMachinePowerState state;
    private String backupManifest;
    private VirtualMachineSnapshotTree[] childSnapshotList;

    public ManagedObjectReference getSnapshot() {
        return snapshot;
    }

    public void setSnapshot(ManagedObjectReference snapshot) {
        this.snapshot = snapshot;
    }

    public ManagedObjectReference getVm() {
        return vm;
    }

    public void setVm(ManagedObjectReference vm) {
        this.vm = vm;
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

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public VirtualMachinePowerState getState() {
        return state;
    }

    public void setState(VirtualMachinePowerState state) {
        this.state = state;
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

    public void setChildSnapshotList(int i, VirtualMachineSnapshotTree value) {
        this.childSnapshotList[i] = value;
    }
}
