/* Stand-in for VMware's vim25 client library (com.vmware.vim25), written from this project's callers. */
package com.vmware.vim25;

public class VirtualMachineAffinityInfo implements java.io.Serializable {
    private int[] affinitySet;

    public int[] getAffinitySet() {
        return affinitySet;
    }

    public void setAffinitySet(int[] affinitySet) {
        this.affinitySet = affinitySet;
    }

    public int getAffinitySet(int i) {
        return affinitySet[i];
    }

    public void setAffinitySet(int i, int value) {
        this.affinitySet[i] = value;
    }
}
