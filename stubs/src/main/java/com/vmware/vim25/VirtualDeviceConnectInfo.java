/* Stand-in for VMware's vim25 client library (com.vmware.vim25), written from this project's callers. */
package com.vmware.vim25;

public class VirtualDeviceConnectInfo implements java.io.Serializable {
    private boolean allowGuestControl;
    private boolean connected;

    public void setAllowGuestControl(boolean allowGuestControl) {
        this.allowGuestControl = allowGuestControl;
    }

    public void setConnected(boolean connected) {
        this.connected = connected;
    }
}
