/* Stand-in for VMware's vim25 client library (com.vmware.vim25), written from this project's callers. */
package com.vmware.vim25;

public class VirtualMachineDatastoreInfo implements java.io.Serializable {
    private DatastoreSummary datastore;

    public DatastoreSummary getDatastore() {
        return datastore;
    }

    public void setDatastore(DatastoreSummary datastore) {
        this.datastore = datastore;
    }
}
