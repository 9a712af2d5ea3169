/* Stand-in for VMware's vim25 client library (com.vmware.vim25), written from this project's callers. */
package com.vmware.vim25;

public class DiskChangeInfo implements java.io.Serializable {
    private long startOffset;
    private long length;
    private DiskChangeExtent[] changedArea;

    public long getStartOffset() {
        return startOffset;
    }

    public void setStartOffset(long startOffset) {
        this.startOffset = startOffset;
    }

    public long getLength() {
        return length;
    }

    public void setLength(long length) {
        this.length = length;
    }

    public DiskChangeExtent[] getChangedArea() {
        return changedArea;
    }

    public void setChangedArea(DiskChangeExtent[] changedArea) {
        this.changedArea = changedArea;
    }

    public DiskChangeExtent getChangedArea(int i) {
        return changedArea[i];
    }
}
