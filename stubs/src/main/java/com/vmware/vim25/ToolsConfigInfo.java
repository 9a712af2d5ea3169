/* Stand-in for VMware's vim25 client library (com.vmware.vim25), written from this project's callers. */
package com.vmware.vim25;

public class ToolsConfigInfo implements java.io.Serializable {
    private Integer toolsVersion;

    public Integer getToolsVersion() {
        return toolsVersion;
    }

    public void setToolsVersion(Integer toolsVersion) {
        this.toolsVersion = toolsVersion;
    }
}
