/* Stand-in for VMware's vim25 client library (com.vmware.vim25), written from this project's callers. */
package com.vmware.vim25;

public class HostCpuIdInfo implements java.io.Serializable {
    private int level;
    private String vendor;
    private String eax;
    private String ebx;
    private String ecx;
    private String edx;

    public int getLevel() {
        return level;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    public String getVendor() {
        return vendor;
    }

    public void setVendor(String vendor) {
        this.vendor = vendor;
    }

    public String getEax() {
        return eax;
    }

    public void setEax(String eax) {
        this.eax = eax;
    }

    public String getEbx() {
        return ebx;
    }

    public void setEbx(String ebx) {
        this.ebx = ebx;
    }

    public String getEcx() {
        return ecx;
    }

    public void setEcx(String ecx) {
        this.ecx = ecx;
    }

    public String getEdx() {
        return edx;
    }

    public void setEdx(String edx) {
        this.edx = edx;
    }
}
