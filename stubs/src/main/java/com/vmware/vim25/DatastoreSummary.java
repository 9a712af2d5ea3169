/* Stand-in for VMware's vim25 client library (com.vmware.vim25), written from this project's callers. */
package com.vmware.vim25;

/**
 * Unlike the vim25 class, this stub has no name, URL or datastore reference.
 */
public class DatastoreSummary implements java.io.Serializable {
    private long capacity;
    private long freeSpace;
    private boolean accessible;
    private String type;

    public long getCapacity() {
        return capacity;
    }

    public void setCapacity(long capacity) {
        this.capacity = capacity;
    }

    public long getFreeSpace() {
        return freeSpace;
    }

    public void setFreeSpace(long freeSpace) {
        this.freeSpace = freeSpace;
    }

    public boolean isAccessible() {
        return accessible;
    }

    public void setAccessible(boolean accessible) {
        this.accessible = accessible;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }
}
