/* Stand-in for VMware's vim25 client library (com.vmware.vim25), written from this project's callers. */
package com.vmware.vim25;

public class PropertyFilterSpec implements java.io.Serializable {
    private PropertySpec[] propSet;
    private ObjectSpec[] objectSet;

    public PropertySpec[] getPropSet() {
        return propSet;
    }

    public void setPropSet(PropertySpec[] propSet) {
        this.propSet = propSet;
    }

    public ObjectSpec[] getObjectSet() {
        return objectSet;
    }

    public void setObjectSet(ObjectSpec[] objectSet) {
        this.objectSet = objectSet;
    }
}
