/* Stand-in for VMware's vim25 client library (com.vmware.vim25), written from this project's callers. */
package com.vmware.vim25;

public class ConfigTarget implements java.io.Serializable {
    private VirtualMachineNetworkInfo[] network;

    public VirtualMachineNetworkInfo[] getNetwork() {
        return network;
    }

    public void setNetwork(VirtualMachineNetworkInfo[] network) {
        this.network = network;
    }

    public VirtualMachineNetworkInfo getNetwork(int i) {
        return network[i];
    }
}
