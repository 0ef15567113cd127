/*
 * Represents an HTTP protocol version, fixing the protocol name to "HTTP" on top of
 * ProtocolVersion, with shared constants for 0.9, 1.0 and 1.1 that forVersion hands out in place
 * of new objects.
 */
package com.meltatia.org.apache.http;

import java.io.Serializable;

public final class HttpVersion extends ProtocolVersion implements Serializable {
    public static final HttpVersion HTTP_0_9 = new HttpVersion(0, 9);
    public static final HttpVersion HTTP_1_0 = new HttpVersion(1, 0);
    public static final HttpVersion HTTP_1_1 = new HttpVersion(1, 1);

    public HttpVersion(int major, int minor) {
        super("HTTP", major, minor);
    }

    @Override
    public ProtocolVersion forVersion(int major, int minor) {
        HttpVersion version;
        if (major != this.major || minor != this.minor) {
            // The labelled block lets a 1.0 or 1.1 match break out with version set, skipping the
            // 0.9 check and the fallback; e.g. HTTP_1_0.forVersion(1, 1) returns HTTP_1_1, while
            // forVersion(2, 0) builds a new instance.
            known: {
                if (major == 1) {
                    if (minor == 0) {
                        version = HTTP_1_0;
                        break known;
                    }

                    if (minor == 1) {
                        version = HTTP_1_1;
                        break known;
                    }
                }

                if (major == 0 && minor == 9) {
                    version = HTTP_0_9;
                } else {
                    version = new HttpVersion(major, minor);
                }
            }
        } else {
            version = this;
        }

        return version;
    }
}
