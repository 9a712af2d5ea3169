/* Stand-in for VMware's vim25 client library (com.vmware.vim25), written from this project's callers. */
package com.vmware.vim25;

/**
 * Setters only in this stub; the vim25 class also has getters.
 */
public class FileQueryFlags implements java.io.Serializable {
    private boolean fileType;
    private boolean fileSize;
    private boolean modification;
    private boolean fileOwner;

    public void setFileType(boolean fileType) {
        this.fileType = fileType;
    }

    public void setFileSize(boolean fileSize) {
        this.fileSize = fileSize;
    }

    public void setModification(boolean modification) {
        this.modification = modification;
    }

    public void setFileOwner(boolean fileOwner) {
        this.fileOwner = fileOwner;
    }
}
