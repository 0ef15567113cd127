// Stand-in for CameraX (androidx.camera:camera-video, the device's camera; not served here): the use
// case that connects a Recorder to the bound camera.
package androidx.camera.video;

import androidx.camera.core.Camera;
import androidx.camera.core.UseCase;
import androidx.lifecycle.LifecycleOwner;

public final class VideoCapture<T extends VideoOutput> extends UseCase {
    private final T output;

    private VideoCapture(T output) {
        this.output = output;
    }

    public static <T extends VideoOutput> VideoCapture<T> withOutput(T output) {
        return new VideoCapture<>(output);
    }

    public T getOutput() {
        return output;
    }

    @Override
    public void attach(Camera camera, LifecycleOwner owner) {
        super.attach(camera, owner);
        if (output instanceof Recorder)
            ((Recorder) output).setSource(this);
    }

    @Override
    public void detach() {
        super.detach();
        if (output instanceof Recorder)
            ((Recorder) output).setSource(null);
    }

    boolean isRunning() {
        return isActive();
    }
}
