/* Stand-in for VMware's vim25 client library (com.vmware.vim25), written from this project's callers. */
package com.vmware.vim25;

/**
 * This stub gives no way to turn a string into a constant, unlike the library, which can parse a
 * state name.
 */
public class VirtualMachineConnectionState implements java.io.Serializable {
    private final String _value_;

    protected VirtualMachineConnectionState(String value) {
        _value_ = value;
    }

    public static final VirtualMachineConnectionState connected = new VirtualMachineConnectionState("connected");
    public static final VirtualMachineConnectionState disconnected = new VirtualMachineConnectionState("disconnected");
    public static final VirtualMachineConnectionState orphaned = new VirtualMachineConnectionState("orphaned");
    public static final VirtualMachineConnectionState inaccessible = new VirtualMachineConnectionState("inaccessible");
    public static final VirtualMachineConnectionState invalid = new VirtualMachineConnectionState("invalid");

    public String getValue() {
        return _value_;
    }

    public String toString() {
        return _value_;
    }

    public boolean equals(Object o) {
        return o instanceof VirtualMachineConnectionState && ((VirtualMachineConnectionState) o)._value_.equals(_value_);
    }

    public int hashCode() {
        return _value_.hashCode();
    }
}
