/* Stand-in for VMware's vim25 client library (com.vmware.vim25), written from this project's callers. */
package com.vmware.vim25;

/**
 * Unlike the vim25 library, there is no readResolve here, so deserialized operations are new
 * objects; compare them with equals.
 */
public class VirtualDeviceConfigSpecOperation implements java.io.Serializable {
    private final String _value_;

    protected VirtualDeviceConfigSpecOperation(String value) {
        _value_ = value;
    }

    public static final VirtualDeviceConfigSpecOperation add = new VirtualDeviceConfigSpecOperation("add");
    public static final VirtualDeviceConfigSpecOperation remove = new VirtualDeviceConfigSpecOperation("remove");
    public static final VirtualDeviceConfigSpecOperation edit = new VirtualDeviceConfigSpecOperation("edit");

    public String getValue() {
        return _value_;
    }

    public String toString() {
        return _value_;
    }

    public boolean equals(Object o) {
        return o instanceof VirtualDeviceConfigSpecOperation && ((VirtualDeviceConfigSpecOperation) o)._value_.equals(_value_);
    }

    public int hashCode() {
        return _value_.hashCode();
    }
}
