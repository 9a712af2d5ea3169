/* Stand-in for VMware's vim25 client library (com.vmware.vim25), written from this project's callers. */
package com.vmware.vim25;

public class VirtualMachineDefaultPowerOpInfo implements java.io.Serializable {
    private String powerOffType;
    private String suspendType;
    private String resetType;
    private String defaultPowerOffType;
    private String defaultSuspendType;
    private String defaultResetType;
    private String standbyAction;

    public String getPowerOffType() {
        return powerOffType;
    }

    public void setPowerOffType(String powerOffType) {
        this.powerOffType = powerOffType;
    }

    public String getSuspendType() {
        return suspendType;
    }

    public void setSuspendType(String suspendType) {
        this.suspendType = suspendType;
    }

    public String getResetType() {
        return resetType;
    }

    public void setResetType(String resetType) {
        this.resetType = resetType;
    }

    public String getDefaultPowerOffType() {
        return defaultPowerOffType;
    }

    public void setDefaultPowerOffType(String defaultPowerOffType) {
        this.defaultPowerOffType = defaultPowerOffType;
    }

    public String getDefaultSuspendType() {
        return defaultSuspendType;
    }

    public void setDefaultSuspendType(String defaultSuspendType) {
        this.defaultSuspendType = defaultSuspendType;
    }

    public String getDefaultResetType() {
        return defaultResetType;
    }

    public void setDefaultResetType(String defaultResetType) {
        this.defaultResetType = defaultResetType;
    }

    public String getStandbyAction() {
        return standbyAction;
    }

    public void setStandbyAction(String standbyAction) {
        this.standbyAction = standbyAction;
    }
}
