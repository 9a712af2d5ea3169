/* Stand-in for VMware's vim25 client library (com.vmware.vim25), written from this project's callers. */
package com.vmware.vim25;

/**
 * Unlike the vim25 library, there is no readResolve here, so deserialized ops are new objects;
 * compare them with equals.
 */
public class PropertyChangeOp implements java.io.Serializable {
    private final String _value_;

    protected PropertyChangeOp(String value) {
        _value_ = value;
    }

    public static final PropertyChangeOp add = new PropertyChangeOp("add");
    public static final PropertyChangeOp remove = new PropertyChangeOp("remove");
    public static final PropertyChangeOp assign = new PropertyChangeOp("assign");
    public static final PropertyChangeOp indirectRemove = new PropertyChangeOp("indirectRemove");

    public String getValue() {
        return _value_;
    }

    public String toString() {
        return _value_;
    }

    public boolean equals(Object o) {
        return o instanceof PropertyChangeOp && ((PropertyChangeOp) o)._value_.equals(_value_);
    }

    public int hashCode() {
        return _value_.hashCode();
    }
}
