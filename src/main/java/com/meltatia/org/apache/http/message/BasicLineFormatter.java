package com.meltatia.org.apache.http.message;

import com.meltatia.org.apache.http.StatusLine;

/**
 * Prints protocol lines as text. It keeps no state, so the one shared DEFAULT serves every caller.
 */
public class BasicLineFormatter {
    public static final BasicLineFormatter DEFAULT = new BasicLineFormatter();

    /**
     * Appends "version code reason" (e.g. "HTTP/1.1 200 OK") to the buffer and returns it; a null
     * buffer gets a new one. A null reason phrase is left out together with its space.
     */
    public StringBuilder formatStatusLine(StringBuilder buffer, StatusLine statusLine) {
        StringBuilder result = buffer != null ? buffer : new StringBuilder();
        result.append(statusLine.getProtocolVersion().toString());
        result.append(' ');
        result.append(statusLine.getStatusCode());
        String reasonPhrase = statusLine.getReasonPhrase();
        if (reasonPhrase != null) {
            result.append(' ');
            result.append(reasonPhrase);
        }
        return result;
    }
}
