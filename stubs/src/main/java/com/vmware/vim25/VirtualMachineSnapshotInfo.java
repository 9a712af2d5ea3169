/* Stand-in for VMware's vim25 client library (com.vmware.vim25), written from this project's callers. */
package com.vmware.vim25;

public class VirtualMachineSnapshotInfo implements java.io.Serializable {
    private ManagedObjectReference currentSnapshot;
    private VirtualMachineSnapshotTree[] rootSnapshotList;

    public ManagedObjectReference getCurrentSnapshot() {
        return currentSnapshot;
    }

    public void setCurrentSnapshot(ManagedObjectReference currentSnapshot) {
        this.currentSnapshot = currentSnapshot;
    }

    public VirtualMachineSnapshotTree[] getRootSnapshotList() {
        return rootSnapshotList;
    }

    public void setRootSnapshotList(VirtualMachineSnapshotTree[] rootSnapshotList) {
        this.rootSnapshotList = rootSnapshotList;
    }
}
