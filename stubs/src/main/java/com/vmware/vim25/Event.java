/* Stand-in for VMware's vim25 client library (com.vmware.vim25), written from this project's callers. */
package com.vmware.vim25;

public class Event implements java.io.Serializable {
    private int key;
    private String userName;
    private VmEventArgument vm;
    private String fullFormattedMessage;

    public int getKey() {
        return key;
    }

    public void setKey(int key) {
        this.key = key;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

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
