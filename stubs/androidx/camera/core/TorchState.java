// Stand-in for CameraX (androidx.camera:camera-core, the device's camera; not served here).
package androidx.camera.core;

public class TorchState {
    public static final int OFF = 0;
    public static final int ON = 1;

    private TorchState() {
    }
}
