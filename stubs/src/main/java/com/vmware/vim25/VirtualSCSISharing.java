/* Stand-in for VMware's vim25 client library (com.vmware.vim25), written from this project's callers. */
package com.vmware.vim25;

public class VirtualSCSISharing implements java.io.Serializable {
    private final String _value_;

    protected VirtualSCSISharing(String value) {
        _value_ = value;
    }

    public static final VirtualSCSISharing noSharing = new VirtualSCSISharing("noSharing");
    public static final VirtualSCSISharing physicalSharing = new VirtualSCSISharing("physicalSharing");
    public static final VirtualSCSISharing virtualSharing = new VirtualSCSISharing("virtualSharing");

    public String getValue() {
        return _value_;
    }

    public String toString() {
        return _value_;
    }

    public boolean equals(Object o) {
        return o instanceof VirtualSCSISharing && ((VirtualSCSISharing) o)._value_.equals(_value_);
    }

    public int hashCode() {
        return _value_.hashCode();
    }
}
