/*
 * Checks that HttpVersion.forVersion hands back the shared constants for 0.9, 1.0 and 1.1, the
 * receiver itself for its own numbers and a different object otherwise, and that BasicStatusLine
 * refuses a null version or a negative code and prints itself as version, code and optional
 * reason.
 */
package com.meltatia.org.apache.http;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;

import com.meltatia.org.apache.http.message.BasicStatusLine;

import org.junit.Test;

/** HttpVersion.forVersion and BasicStatusLine. */
public class HttpTypesTest {

    @Test
    public void forVersionSharesConstantsAndStatusLinePrintsItself() {
        HttpVersion v2 = new HttpVersion(2, 0);
        assertSame(HttpVersion.HTTP_0_9, v2.forVersion(0, 9));
        assertSame(HttpVersion.HTTP_1_0, v2.forVersion(1, 0));
        assertSame(HttpVersion.HTTP_1_1, v2.forVersion(1, 1));
        assertSame(v2, v2.forVersion(2, 0));
        // No constant is expected for 3.0, so the result only has to differ from v2 and print as
        // name/major.minor.
        ProtocolVersion v3 = HttpVersion.HTTP_1_1.forVersion(3, 0);
        assertNotSame(v2, v3);
        assertEquals("HTTP/3.0", v3.toString());

        assertThrows(IllegalArgumentException.class, () -> new BasicStatusLine(null, 200, "OK"));
        assertThrows(IllegalArgumentException.class, () -> new BasicStatusLine(HttpVersion.HTTP_1_1, -1, "OK"));
        BasicStatusLine line = new BasicStatusLine(HttpVersion.HTTP_1_1, 200, "OK");
        assertEquals("HTTP/1.1 200 OK", line.toString());
        assertEquals(200, line.getStatusCode());
        // A null reason drops its space too, giving "HTTP/1.0 404" and not "HTTP/1.0 404 ".
        assertEquals("HTTP/1.0 404", new BasicStatusLine(HttpVersion.HTTP_1_0, 404, null).toString());
    }
}
