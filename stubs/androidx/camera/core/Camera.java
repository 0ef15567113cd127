// Stand-in for CameraX (androidx.camera:camera-core, the device's camera; not served here): a lens
// bound to a lifecycle, with its info (flash unit, torch state) and its control (torch).
package androidx.camera.core;

public class Camera {
    private final CameraInfo cameraInfo;
    private final CameraControl cameraControl;

    public Camera(int lensFacing) {
        cameraInfo = new CameraInfo(StandInDevice.hasFlashUnit(lensFacing));
        cameraControl = new CameraControl(cameraInfo);
    }

    public CameraInfo getCameraInfo() {
        return cameraInfo;
    }

    public CameraControl getCameraControl() {
        return cameraControl;
    }
}
