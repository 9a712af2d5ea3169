/* Stand-in for VMware's vim25 client library (com.vmware.vim25), written from this project's callers. */
package com.vmware.vim25;

public class VirtualMachineNetworkInfo implements java.io.Serializable {
    private NetworkSummary network;

    public NetworkSummary getNetwork() {
        return network;
    }

    public void setNetwork(NetworkSummary network) {
        this.network = network;
    }
}
