/* Stand-in for VMware's vim25 client library (com.vmware.vim25), written from this project's callers. */
package com.vmware.vim25;

public class ObjectContent implements java.io.Serializable {
    private ManagedObjectReference obj;
    private DynamicProperty[] propSet;

    public ManagedObjectReference getObj() {
        return obj;
    }

    public void setObj(ManagedObjectReference obj) {
        this.obj = obj;
    }

    public DynamicProperty[] getPropSet() {
        return propSet;
    }

    public void setPropSet(DynamicProperty[] propSet) {
        this.propSet = propSet;
    }
}
