/* Stand-in for VMware's vim25 client library (com.vmware.vim25), written from this project's callers. */
package com.vmware.vim25;

public class HostDatastoreBrowserSearchResults implements java.io.Serializable {
    private ManagedObjectReference datastore;
    private String folderPath;
    private FileInfo[] file;

    public ManagedObjectReference getDatastore() {
        return datastore;
    }

    public void setDatastore(ManagedObjectReference datastore) {
        this.datastore = datastore;
    }

    public String getFolderPath() {
        return folderPath;
    }

    public void setFolderPath(String folderPath) {
        this.folderPath = folderPath;
    }

    public FileInfo[] getFile() {
        return file;
    }

    public void setFile(FileInfo[] file) {
        this.file = file;
    }

    public FileInfo getFile(int i) {
        return file[i];
    }

    public void setFile(int i, FileInfo value) {
        this.file[i] = value;
    }
}
