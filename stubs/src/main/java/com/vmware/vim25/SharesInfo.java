/* Stand-in for VMware's vim25 client library (com.vmware.vim25), written from this project's callers. */
package com.vmware.vim25;

public class SharesInfo implements java.io.Serializable {
    private int shares;
    private String level;

    public int getShares() {
        return shares;
    }

    public void setShares(int shares) {
        this.shares = shares;
    }

    public String getLevel() {
        return level;
    }
}
