/* Stand-in for VMware's vim25 client library (com.vmware.vim25), written from this project's callers. */
package com.vmware.vim25;

/**
 * Unlike the vim25 library, there is no readResolve or fromValue here, so deserialized values are
 * new objects; compare them with equals.
 */
public class VirtualDeviceConfigSpecFileOperation implements java.io.Serializable {
    private final String _value_;

    protected VirtualDeviceConfigSpecFileOperation(String value) {
        _value_ = value;
    }

    public static final VirtualDeviceConfigSpecFileOperation create = new VirtualDeviceConfigSpecFileOperation("create");
    public static final VirtualDeviceConfigSpecFileOperation destroy = new VirtualDeviceConfigSpecFileOperation("destroy");
    public static final VirtualDeviceConfigSpecFileOperation replace = new VirtualDeviceConfigSpecFileOperation("replace");

    public String getValue() {
        return _value_;
    }

    public String toString() {
        return _value_;
    }

    public boolean equals(Object o) {
        return o instanceof VirtualDeviceConfigSpecFileOperation && ((VirtualDeviceConfigSpecFileOperation) o)._value_.equals(_value_);
    }

    public int hashCode() {
        return _value_.hashCode();
    }
}
