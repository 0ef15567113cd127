// Stand-in for CameraX (androidx.camera:camera-core, the device's camera; not served here).
package androidx.camera.core;

public class ImageInfo {
    private final int rotationDegrees;

    ImageInfo(int rotationDegrees) {
        this.rotationDegrees = rotationDegrees;
    }

    public int getRotationDegrees() {
        return rotationDegrees;
    }
}
