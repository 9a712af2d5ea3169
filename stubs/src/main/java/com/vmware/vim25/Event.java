/* Stand-in for VMware's vim25 client library (com.vmware.vim25), written from this project's callers. */
package com.vmware.vim25;

public class Event implements java.io.Serializable {
    private VmEventArgument vm;
    private String fullFormattedMessage;

    public VmEventArgument getVm() {
        return vm;
    }

    public void setVm(VmEventArgument vm) {
        this.vm = vm;
    }

    public String getFullFormattedMessage() {
        return fullFormattedMessage;
    }

    public void setFullFormattedMessage(String fullFormattedMessage) {
        this.fullFormattedMessage = fullFormattedMessage;
    }
}
