/* Stand-in for VMware's vim25 client library (com.vmware.vim25), written from this project's callers. */
package com.vmware.vim25;

public class PropertyChange implements java.io.Serializable {
    private PropertyChangeOp op;
    private Object val;

    public PropertyChangeOp getOp() {
        return op;
    }

    public void setOp(PropertyChangeOp op) {
        this.op = op;
    }

    public Object getVal() {
        return val;
    }

    public void setVal(Object val) {
        this.val = val;
    }
}
