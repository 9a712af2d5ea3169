/* Stand-in for VMware's vim25 client library (com.vmware.vim25), written from this project's callers. */
package com.vmware.vim25;

/**
 * Two specs holding the same operation and device are unequal here; the library's class compares
 * each field in equals and hashCode.
 */
public class VirtualDeviceConfigSpec implements java.io.Serializable {
    private VirtualDeviceConfigSpecOperation operation;
    private VirtualDeviceConfigSpecFileOperation fileOperation;
    private VirtualDevice device;

    public VirtualDeviceConfigSpecOperation getOperation() {
        return operation;
    }

    public void setOperation(VirtualDeviceConfigSpecOperation operation) {
        this.operation = operation;
    }

    public VirtualDeviceConfigSpecFileOperation getFileOperation() {
        return fileOperation;
    }

    public void setFileOperation(VirtualDeviceConfigSpecFileOperation fileOperation) {
        this.fileOperation = fileOperation;
    }

    public VirtualDevice getDevice() {
        return device;
    }

    public void setDevice(VirtualDevice device) {
        this.device = device;
    }
}
