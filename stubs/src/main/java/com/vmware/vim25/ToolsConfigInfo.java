/* Stand-in for VMware's vim25 client library (com.vmware.vim25), written from this project's callers. */
package com.vmware.vim25;

public class ToolsConfigInfo implements java.io.Serializable {
    private Integer toolsVersion;
    private Boolean afterPowerOn;
    private Boolean afterResume;
    private Boolean beforeGuestStandby;
    private Boolean beforeGuestShutdown;

    public Integer getToolsVersion() {
        return toolsVersion;
    }

    public void setToolsVersion(Integer toolsVersion) {
        this.toolsVersion = toolsVersion;
    }

    public Boolean getAfterPowerOn() {
        return afterPowerOn;
    }

    public void setAfterPowerOn(Boolean afterPowerOn) {
        this.afterPowerOn = afterPowerOn;
    }

    public Boolean getAfterResume() {
        return afterResume;
    }

    public void setAfterResume(Boolean afterResume) {
        this.afterResume = afterResume;
    }

    public Boolean getBeforeGuestStandby() {
        return beforeGuestStandby;
    }

    public void setBeforeGuestStandby(Boolean beforeGuestStandby) {
        this.beforeGuestStandby = beforeGuestStandby;
    }

    public Boolean getBeforeGuestShutdown() {
        return beforeGuestShutdown;
    }

    public void setBeforeGuestShutdown(Boolean beforeGuestShutdown) {
        this.beforeGuestShutdown = beforeGuestShutdown;
    }
}
