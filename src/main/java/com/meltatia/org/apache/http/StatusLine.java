package com.meltatia.org.apache.http;

/**
 * The first line of an HTTP response: version, code and reason phrase.
 */
public interface StatusLine {
    ProtocolVersion getProtocolVersion();

    int getStatusCode();

    String getReasonPhrase();
}
