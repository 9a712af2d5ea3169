/* Stand-in for VMware's vim25 client library (com.vmware.vim25), written from this project's callers. */
package com.vmware.vim25;

public class UpdateSet implements java.io.Serializable {
    private String version;
    private PropertyFilterUpdate[] filterSet;

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public PropertyFilterUpdate[] getFilterSet() {
        return filterSet;
    }

    public void setFilterSet(PropertyFilterUpdate[] filterSet) {
        this.filterSet = filterSet;
    }
}
