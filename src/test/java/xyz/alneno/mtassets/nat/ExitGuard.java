package xyz.alneno.mtassets.nat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import org.robolectric.annotation.internal.DoNotInstrument;

import java.security.Permission;

/** Some of the library's screens end the process with System.exit(0); this keeps the test JVM alive through one such call. */
@DoNotInstrument
class ExitGuard extends SecurityManager {
    @Override public void checkPermission(Permission perm) { }
    @Override public void checkPermission(Permission perm, Object context) { }
    @Override public void checkExit(int status) { throw new SecurityException("exit " + status); }

    /** Runs a call that must end in System.exit(0), turning the exit into an exception (Java 17 still takes a SecurityManager). */
    @SuppressWarnings("removal")
    static void expectExit(Runnable call) {
        SecurityManager before = System.getSecurityManager();
        System.setSecurityManager(new ExitGuard());
        try {
            call.run();
            fail("System.exit was not called");
        } catch (SecurityException expected) {
            assertEquals("exit 0", expected.getMessage());
        } finally {
            System.setSecurityManager(before);
        }
    }
}
