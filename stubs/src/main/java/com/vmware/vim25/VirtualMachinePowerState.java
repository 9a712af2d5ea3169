/* Stand-in for VMware's vim25 client library (com.vmware.vim25), written from this project's callers. */
package com.vmware.vim25;

/**
 * This stub lacks the library's readResolve, so a deserialized state is a new object that matches
 * the constants only through equals, never through ==.
 */
public class VirtualMachinePowerState implements java.io.Serializable {
    private final String _value_;

    protected VirtualMachinePowerState(String value) {
        _value_ = value;
    }

    public static final VirtualMachinePowerState poweredOff = new VirtualMachinePowerState("poweredOff");
    public static final VirtualMachinePowerState poweredOn = new VirtualMachinePowerState("poweredOn");
    public static final VirtualMachinePowerState suspended = new VirtualMachinePowerState("suspended");

    public String getValue() {
        return _value_;
    }

    public static VirtualMachinePowerState fromString(String value) {
        if (poweredOff._value_.equals(value)) return poweredOff;
        if (poweredOn._value_.equals(value)) return poweredOn;
        if (suspended._value_.equals(value)) return suspended;
        throw new IllegalArgumentException(value);
    }

    public String toString() {
        return _value_;
    }

    public boolean equals(Object o) {
        return o instanceof VirtualMachinePowerState && ((VirtualMachinePowerState) o)._value_.equals(_value_);
    }

    public int hashCode() {
        return _value_.hashCode();
    }
}
