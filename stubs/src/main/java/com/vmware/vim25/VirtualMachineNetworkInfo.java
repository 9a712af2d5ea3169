/* Stand-in for VMware's vim25 client library (com.vmware.vim25), written from this project's callers. */
package com.vmware.vim25;

public class VirtualMachineNetworkInfo implements java.io.Serializable {
    private String name;
    private NetworkSummary network;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public NetworkSummary getNetwork() {
        return network;
    }

    public void setNetwork(NetworkSummary network) {
        this.network = network;
    }
}
