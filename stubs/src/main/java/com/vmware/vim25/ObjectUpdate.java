/* Stand-in for VMware's vim25 client library (com.vmware.vim25), written from this project's callers. */
package com.vmware.vim25;

public class ObjectUpdate implements java.io.Serializable {
    private ManagedObjectReference obj;
    private PropertyChange[] changeSet;

    public ManagedObjectReference getObj() {
        return obj;
    }

    public void setObj(ManagedObjectReference obj) {
        this.obj = obj;
    }

    public PropertyChange[] getChangeSet() {
        return changeSet;
    }

    public void setChangeSet(PropertyChange[] changeSet) {
        this.changeSet = changeSet;
    }
}
