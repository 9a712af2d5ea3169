/* Stand-in for VMware's vim25 client library (com.vmware.vim25), written from this project's callers. */
package com.vmware.vim25;

public class VirtualController extends VirtualDevice {
    private int busNumber;
    private int[] device;

    public int getBusNumber() {
        return busNumber;
    }

    public void setBusNumber(int busNumber) {
        this.busNumber = busNumber;
    }

    public int[] getDevice() {
        return device;
    }

    public void setDevice(int[] device) {
        this.device = device;
    }
}
