/* Stand-in for VMware's vim25 client library (com.vmware.vim25), written from this project's callers. */
package com.vmware.vim25;

public class PropertyFilterUpdate implements java.io.Serializable {
    private ObjectUpdate[] objectSet;

    public ObjectUpdate[] getObjectSet() {
        return objectSet;
    }

    public void setObjectSet(ObjectUpdate[] objectSet) {
        this.objectSet = objectSet;
    }
}
