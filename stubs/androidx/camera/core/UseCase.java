// Stand-in for CameraX (androidx.camera:camera-core, the device's camera; not served here): the base
// of the use cases that ProcessCameraProvider binds. attach/detach are the stand-in's own hooks.
package androidx.camera.core;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleOwner;

public abstract class UseCase {
    private Camera camera;
    private LifecycleOwner owner;

    public void attach(Camera camera, LifecycleOwner owner) {
        this.camera = camera;
        this.owner = owner;
    }

    public void detach() {
        if (camera != null)
            camera.getCameraControl().turnOffTorch();
        camera = null;
        owner = null;
    }

    protected Camera getBoundCamera() {
        return camera;
    }

    // True while bound and the owner is at least STARTED: only then does the camera run.
    protected boolean isActive() {
        return owner != null && owner.getLifecycle().getCurrentState().isAtLeast(Lifecycle.State.STARTED);
    }
}
