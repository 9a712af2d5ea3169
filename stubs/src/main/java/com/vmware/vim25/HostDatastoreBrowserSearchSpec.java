/* Stand-in for VMware's vim25 client library (com.vmware.vim25), written from this project's callers. */
package com.vmware.vim25;

public class HostDatastoreBrowserSearchSpec implements java.io.Serializable {
    private FileQueryFlags details;

    public void setDetails(FileQueryFlags details) {
        this.details = details;
    }
}
