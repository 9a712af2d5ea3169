/* Stand-in for VMware's vim25 client library (com.vmware.vim25), written from this project's callers. */
package com.vmware.vim25;

public class VirtualMachineCpuIdInfoSpec implements java.io.Serializable {
    private String operation;
    private HostCpuIdInfo info;

    public void setOperation(String operation) {
        this.operation = operation;
    }

    public void setInfo(HostCpuIdInfo info) {
        this.info = info;
    }
}
