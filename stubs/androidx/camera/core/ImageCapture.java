// Stand-in for CameraX (androidx.camera:camera-core, the device's camera; not served here):
// takePicture writes the frame the lens sees as a JPEG to the given file and reports on the given
// executor; an unbound or stopped use case reports an error instead.
package androidx.camera.core;

import android.net.Uri;
import android.util.Log;
import android.util.Size;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.concurrent.Executor;

public class ImageCapture extends UseCase {
    private ImageCapture() {
    }

    public void takePicture(OutputFileOptions outputFileOptions, Executor executor, OnImageSavedCallback callback) {
        if (!isActive()) {
            executor.execute(() -> callback.onError(new ImageCaptureException("Not bound to a started camera", null)));
            return;
        }
        File file = outputFileOptions.file;
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(StandInDevice.currentFrameAsJpeg());
        } catch (IOException e) {
            executor.execute(() -> callback.onError(new ImageCaptureException("Cannot save the capture result", e)));
            return;
        }
        Log.i("CameraX", "Photo saved to " + file.getAbsolutePath());
        OutputFileResults results = new OutputFileResults(Uri.fromFile(file));
        executor.execute(() -> callback.onImageSaved(results));
    }

    public interface OnImageSavedCallback {
        void onImageSaved(OutputFileResults outputFileResults);

        void onError(ImageCaptureException exception);
    }

    public static class OutputFileResults {
        private final Uri savedUri;

        OutputFileResults(Uri savedUri) {
            this.savedUri = savedUri;
        }

        public Uri getSavedUri() {
            return savedUri;
        }
    }

    public static final class OutputFileOptions {
        private final File file;

        private OutputFileOptions(File file) {
            this.file = file;
        }

        public static final class Builder {
            private final File file;

            public Builder(File file) {
                this.file = file;
            }

            public OutputFileOptions build() {
                return new OutputFileOptions(file);
            }
        }
    }

    public static final class Builder {
        // The photo has the frame's own size, whatever resolution or rotation is asked.
        public Builder setTargetResolution(Size resolution) {
            return this;
        }

        public Builder setTargetRotation(int rotation) {
            return this;
        }

        public ImageCapture build() {
            return new ImageCapture();
        }
    }
}
