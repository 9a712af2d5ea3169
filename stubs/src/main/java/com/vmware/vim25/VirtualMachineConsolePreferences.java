/* Stand-in for VMware's vim25 client library (com.vmware.vim25), written from this project's callers. */
package com.vmware.vim25;

public class VirtualMachineConsolePreferences implements java.io.Serializable {
    private Boolean powerOnWhenOpened;
    private Boolean enterFullScreenOnPowerOn;
    private Boolean closeOnPowerOffOrSuspend;

    public Boolean getPowerOnWhenOpened() {
        return powerOnWhenOpened;
    }

    public void setPowerOnWhenOpened(Boolean powerOnWhenOpened) {
        this.powerOnWhenOpened = powerOnWhenOpened;
    }

    public Boolean getEnterFullScreenOnPowerOn() {
        return enterFullScreenOnPowerOn;
    }

    public void setEnterFullScreenOnPowerOn(Boolean enterFullScreenOnPowerOn) {
        this.enterFullScreenOnPowerOn = enterFullScreenOnPowerOn;
    }

    public Boolean getCloseOnPowerOffOrSuspend() {
        return closeOnPowerOffOrSuspend;
    }

    public void setCloseOnPowerOffOrSuspend(Boolean closeOnPowerOffOrSuspend) {
        this.closeOnPowerOffOrSuspend = closeOnPowerOffOrSuspend;
    }
}
