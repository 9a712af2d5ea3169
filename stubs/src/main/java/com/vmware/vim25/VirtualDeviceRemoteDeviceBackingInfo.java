/* Stand-in for VMware's vim25 client library (com.vmware.vim25), written from this project's callers. */
package com.vmware.vim25;

public class VirtualDeviceRemoteDeviceBackingInfo extends VirtualDeviceBackingInfo {
    private String deviceName;
    private boolean useAutoDetect;

    public void setDeviceName(String deviceName) {
        this.deviceName = deviceName;
    }

    public void setUseAutoDetect(boolean useAutoDetect) {
        this.useAutoDetect = useAutoDetect;
    }
}
