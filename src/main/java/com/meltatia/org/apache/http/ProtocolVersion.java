package com.meltatia.org.apache.http;

/**
 * A protocol name with a major and a minor number, printed as "HTTP/1.1". The three fields are
 * final, so one object can be shared freely.
 */
public class ProtocolVersion {
    protected final String protocol;
    protected final int major;
    protected final int minor;

    public ProtocolVersion(String protocol, int major, int minor) {
        this.protocol = protocol;
        this.major = major;
        this.minor = minor;
    }

    /**
     * The same protocol with the given numbers: this object itself when they are its own, a new
     * one otherwise. Subclasses may hand out shared constants instead.
     */
    public ProtocolVersion forVersion(int major, int minor) {
        if (major == this.major && minor == this.minor) {
            return this;
        }
        return new ProtocolVersion(this.protocol, major, minor);
    }

    /**
     * "name/major.minor", the form a status line starts with.
     */
    @Override
    public String toString() {
        return this.protocol + "/" + this.major + "." + this.minor;
    }
}
