/* Stand-in for VMware's vim25 client library (com.vmware.vim25), written from this project's callers. */
package com.vmware.vim25;

public class VirtualMachineConfigOption implements java.io.Serializable {
    private VirtualDevice[] defaultDevice;

    public VirtualDevice[] getDefaultDevice() {
        return defaultDevice;
    }

    public void setDefaultDevice(VirtualDevice[] defaultDevice) {
        this.defaultDevice = defaultDevice;
    }
}
