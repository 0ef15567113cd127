// Stand-in for CameraX (androidx.camera:camera-core, the device's camera; not served here): when
// bound, it hands the frame the lens sees to its surface provider (a PreviewView shows it).
package androidx.camera.core;

import android.graphics.Bitmap;
import android.util.Size;

import androidx.lifecycle.LifecycleOwner;

public class Preview extends UseCase {
    private SurfaceProvider surfaceProvider;

    private Preview() {
    }

    public void setSurfaceProvider(SurfaceProvider surfaceProvider) {
        this.surfaceProvider = surfaceProvider;
        showFrame();
    }

    @Override
    public void attach(Camera camera, LifecycleOwner owner) {
        super.attach(camera, owner);
        showFrame();
    }

    private void showFrame() {
        if (surfaceProvider != null && getBoundCamera() != null)
            surfaceProvider.showFrame(StandInDevice.currentFrame());
    }

    public interface SurfaceProvider {
        void showFrame(Bitmap frame);
    }

    public static final class Builder {
        // The preview shows the frame at its own size, whatever resolution or rotation is asked.
        public Builder setTargetResolution(Size resolution) {
            return this;
        }

        public Builder setTargetRotation(int rotation) {
            return this;
        }

        public Preview build() {
            return new Preview();
        }
    }
}
