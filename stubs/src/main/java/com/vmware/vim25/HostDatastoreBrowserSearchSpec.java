/* Stand-in for VMware's vim25 client library (com.vmware.vim25), written from this project's callers. */
package com.vmware.vim25;

public class HostDatastoreBrowserSearchSpec implements java.io.Serializable {
    private FileQueryFlags details;
    private String[] matchPattern;

    public FileQueryFlags getDetails() {
        return details;
    }

    public void setDetails(FileQueryFlags details) {
        this.details = details;
    }

    public String[] getMatchPattern() {
        return matchPattern;
    }

    public void setMatchPattern(String[] matchPattern) {
        this.matchPattern = matchPattern;
    }

    public String getMatchPattern(int i) {
        return matchPattern[i];
    }

    public void setMatchPattern(int i, String value) {
        this.matchPattern[i] = value;
    }
}
