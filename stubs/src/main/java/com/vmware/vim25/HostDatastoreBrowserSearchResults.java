/* Stand-in for VMware's vim25 client library (com.vmware.vim25), written from this project's callers. */
package com.vmware.vim25;

public class HostDatastoreBrowserSearchResults implements java.io.Serializable {
    private ManagedObjectReference datastore;
    private FileInfo[] file;

    public ManagedObjectReference getDatastore() {
        return datastore;
    }

    public void setDatastore(ManagedObjectReference datastore) {
        this.datastore = datastore;
    }

    public FileInfo[] getFile() {
        return file;
    }

    public void setFile(FileInfo[] file) {
        this.file = file;
    }
}
