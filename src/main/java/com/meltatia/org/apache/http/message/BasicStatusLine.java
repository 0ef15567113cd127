/*
 * Holds the three parts of an HTTP response status line, which are the protocol version, the
 * status code and the reason phrase. They are checked once when the object is built and never
 * change afterwards, and its text form comes from the default line formatter.
 */
package com.meltatia.org.apache.http.message;

import com.meltatia.org.apache.http.ProtocolVersion;
import com.meltatia.org.apache.http.StatusLine;

public class BasicStatusLine implements StatusLine, Cloneable {
    private final ProtocolVersion protocolVersion;
    private final int statusCode;
    private final String reasonPhrase;

    public BasicStatusLine(ProtocolVersion version, int statusCode, String reasonPhrase) {
        // The version must be non-null and the code must be zero or more; the reason phrase is not
        // checked, so it may be null and getReasonPhrase then returns null.
        if (version == null) {
            throw new IllegalArgumentException("Protocol version may not be null.");
        } else if (statusCode < 0) {
            throw new IllegalArgumentException("Status code may not be negative.");
        } else {
            this.protocolVersion = version;
            this.statusCode = statusCode;
            this.reasonPhrase = reasonPhrase;
        }
    }

    @Override
    public ProtocolVersion getProtocolVersion() {
        return this.protocolVersion;
    }

    @Override
    public int getStatusCode() {
        return this.statusCode;
    }

    @Override
    public String getReasonPhrase() {
        return this.reasonPhrase;
    }

    @Override
    public Object clone() throws CloneNotSupportedException {
        // The copy shares the same version object and phrase with the original.
        return super.clone();
    }

    @Override
    public String toString() {
        // The layout of the text comes from BasicLineFormatter.DEFAULT, not from this class.
        return BasicLineFormatter.DEFAULT.formatStatusLine(null, this).toString();
    }
}
