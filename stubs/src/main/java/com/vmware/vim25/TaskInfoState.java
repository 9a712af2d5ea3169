/* Stand-in for VMware's vim25 client library (com.vmware.vim25), written from this project's callers. */
package com.vmware.vim25;

/**
 * Unlike the vim25 library, there is no readResolve here, so deserialized states are new objects;
 * compare them with equals.
 */
public class TaskInfoState implements java.io.Serializable {
    private final String _value_;

    protected TaskInfoState(String value) {
        _value_ = value;
    }

    public static final TaskInfoState queued = new TaskInfoState("queued");
    public static final TaskInfoState running = new TaskInfoState("running");
    public static final TaskInfoState success = new TaskInfoState("success");
    public static final TaskInfoState error = new TaskInfoState("error");

    public String getValue() {
        return _value_;
    }

    public String toString() {
        return _value_;
    }

    public boolean equals(Object o) {
        return o instanceof TaskInfoState && ((TaskInfoState) o)._value_.equals(_value_);
    }

    public int hashCode() {
        return _value_.hashCode();
    }
}
