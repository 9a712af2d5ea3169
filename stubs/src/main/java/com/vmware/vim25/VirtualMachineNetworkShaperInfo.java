/* Stand-in for VMware's vim25 client library (com.vmware.vim25), written from this project's callers. */
package com.vmware.vim25;

public class VirtualMachineNetworkShaperInfo implements java.io.Serializable {
    private Boolean enabled;
    private Long peakBps;
    private Long averageBps;
    private Long burstSize;

    public Boolean getEnabled() {
        return enabled;
    }

    public void setEnabled(Boolean enabled) {
        this.enabled = enabled;
    }

    public Long getPeakBps() {
        return peakBps;
    }

    public void setPeakBps(Long peakBps) {
        this.peakBps = peakBps;
    }

    public Long getAverageBps() {
        return averageBps;
    }

    public void setAverageBps(Long averageBps) {
        this.averageBps = averageBps;
    }

    public Long getBurstSize() {
        return burstSize;
    }

    public void setBurstSize(Long burstSize) {
        this.burstSize = burstSize;
    }
}
