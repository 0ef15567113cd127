// Stand-in for CameraX (androidx.camera:camera-core, the device's camera; not served here): while
// bound and its lifecycle owner is at least STARTED, the analyzer gets the frame the lens sees every
// 300 ms (posted on the main looper, then run on the analyzer's executor). As with
// STRATEGY_KEEP_ONLY_LATEST, no new frame is handed over until the previous ImageProxy is closed.
package androidx.camera.core;

import android.os.Handler;
import android.os.Looper;
import android.util.Size;

import androidx.lifecycle.LifecycleOwner;

import java.util.concurrent.Executor;

public class ImageAnalysis extends UseCase {
    public static final int STRATEGY_KEEP_ONLY_LATEST = 0;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Runnable nextFrame = this::deliverFrame;
    private Executor executor;
    private Analyzer analyzer;
    private boolean frameOpen = false;

    private ImageAnalysis() {
    }

    public void setAnalyzer(Executor executor, Analyzer analyzer) {
        this.executor = executor;
        this.analyzer = analyzer;
    }

    @Override
    public void attach(Camera camera, LifecycleOwner owner) {
        super.attach(camera, owner);
        handler.postDelayed(nextFrame, StandInDevice.FRAME_INTERVAL_MS);
    }

    @Override
    public void detach() {
        handler.removeCallbacks(nextFrame);
        super.detach();
    }

    private void deliverFrame() {
        if (isActive() && analyzer != null && !frameOpen) {
            frameOpen = true;
            Analyzer frameAnalyzer = analyzer;
            // The frames are upright for the target rotation, so no further rotation is asked.
            ImageProxy frame = new ImageProxy(new LuminanceImage(StandInDevice.currentFrame()), 0, () -> frameOpen = false);
            executor.execute(() -> frameAnalyzer.analyze(frame));
        }
        if (getBoundCamera() != null)
            handler.postDelayed(nextFrame, StandInDevice.FRAME_INTERVAL_MS);
    }

    public interface Analyzer {
        void analyze(ImageProxy image);

        default Size getDefaultTargetResolution() {
            return null;
        }
    }

    public static final class Builder {
        // Frames have the frame's own size, whatever resolution or rotation is asked.
        public Builder setTargetResolution(Size resolution) {
            return this;
        }

        public Builder setTargetRotation(int rotation) {
            return this;
        }

        public Builder setBackpressureStrategy(int strategy) {
            return this;
        }

        public ImageAnalysis build() {
            return new ImageAnalysis();
        }
    }
}
