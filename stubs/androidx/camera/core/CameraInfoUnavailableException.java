// Stand-in for CameraX (androidx.camera:camera-core, the device's camera; not served here).
package androidx.camera.core;

public class CameraInfoUnavailableException extends Exception {
    public CameraInfoUnavailableException(String message) {
        super(message);
    }
}
