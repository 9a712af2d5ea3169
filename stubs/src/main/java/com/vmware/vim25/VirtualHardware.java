/* Stand-in for VMware's vim25 client library (com.vmware.vim25), written from this project's callers. */
package com.vmware.vim25;

/**
 * Equality is identity in this stub; the library's class compares fields, the device array
 * included.
 */
public class VirtualHardware implements java.io.Serializable {
    private int numCPU;
    private int memoryMB;
    private VirtualDevice[] device;

    public int getNumCPU() {
        return numCPU;
    }

    public void setNumCPU(int numCPU) {
        this.numCPU = numCPU;
    }

    public int getMemoryMB() {
        return memoryMB;
    }

    public void setMemoryMB(int memoryMB) {
        this.memoryMB = memoryMB;
    }

    public VirtualDevice[] getDevice() {
        return device;
    }

    public void setDevice(VirtualDevice[] device) {
        this.device = device;
    }

    public void setDevice(int i, VirtualDevice value) {
        this.device[i] = value;
    }
}
