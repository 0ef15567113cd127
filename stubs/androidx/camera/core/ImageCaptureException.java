// Stand-in for CameraX (androidx.camera:camera-core, the device's camera; not served here).
package androidx.camera.core;

public class ImageCaptureException extends Exception {
    public ImageCaptureException(String message, Throwable cause) {
        super(message, cause);
    }
}
