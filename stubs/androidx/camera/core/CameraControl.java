// Stand-in for CameraX (androidx.camera:camera-core, the device's camera; not served here): turns
// the torch on and off (only a lens with a flash unit has one).
package androidx.camera.core;

import com.google.common.util.concurrent.Futures;
import com.google.common.util.concurrent.ListenableFuture;

public class CameraControl {
    private final CameraInfo cameraInfo;

    CameraControl(CameraInfo cameraInfo) {
        this.cameraInfo = cameraInfo;
    }

    public ListenableFuture<Void> enableTorch(boolean torch) {
        if (!cameraInfo.hasFlashUnit())
            return Futures.immediateFailedFuture(new IllegalStateException("No flash unit"));
        cameraInfo.setTorch(torch ? TorchState.ON : TorchState.OFF);
        return Futures.immediateFuture(null);
    }

    public ListenableFuture<Void> cancelFocusAndMetering() {
        // The stand-in camera has no focus or metering action that could be pending.
        return Futures.immediateFuture(null);
    }

    void turnOffTorch() {
        if (cameraInfo.hasFlashUnit())
            cameraInfo.setTorch(TorchState.OFF);
    }
}
