/* Stand-in for VMware's vim25 client library (com.vmware.vim25), written from this project's callers. */
package com.vmware.vim25;

public class VirtualMachineConfigOption implements java.io.Serializable {
    private String version;
    private String description;
    private VirtualDevice[] defaultDevice;

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public VirtualDevice[] getDefaultDevice() {
        return defaultDevice;
    }

    public void setDefaultDevice(VirtualDevice[] defaultDevice) {
        this.defaultDevice = defaultDevice;
    }
}
