/* Stand-in for VMware's vim25 client library (com.vmware.vim25), written from this project's callers. */
package com.vmware.vim25;

public class VirtualMachineBootOptions implements java.io.Serializable {
    private Long bootDelay;
    private Boolean enterBIOSSetup;

    public Long getBootDelay() {
        return bootDelay;
    }

    public void setBootDelay(Long bootDelay) {
        this.bootDelay = bootDelay;
    }

    public Boolean getEnterBIOSSetup() {
        return enterBIOSSetup;
    }

    public void setEnterBIOSSetup(Boolean enterBIOSSetup) {
        this.enterBIOSSetup = enterBIOSSetup;
    }
}
