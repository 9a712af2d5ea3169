/* Stand-in for VMware's vim25 client library (com.vmware.vim25), written from this project's callers. */
package com.vmware.vim25;

public class VirtualSCSIController extends VirtualController {
    private VirtualSCSISharing sharedBus;

    public VirtualSCSISharing getSharedBus() {
        return sharedBus;
    }

    public void setSharedBus(VirtualSCSISharing sharedBus) {
        this.sharedBus = sharedBus;
    }
}
