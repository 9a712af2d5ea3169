/* Stand-in for VMware's vim25 client library (com.vmware.vim25), written from this project's callers. */
package com.vmware.vim25;

public class VirtualDisk extends VirtualDevice {
    private long capacityInKB;
    private SharesInfo shares;

    public long getCapacityInKB() {
        return capacityInKB;
    }

    public void setCapacityInKB(long capacityInKB) {
        this.capacityInKB = capacityInKB;
    }

    public void setShares(SharesInfo shares) {
        this.shares = shares;
    }
}
