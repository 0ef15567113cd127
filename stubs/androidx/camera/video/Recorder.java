// Stand-in for CameraX (androidx.camera:camera-video, the device's camera; not served here): records
// what the bound camera sees, one recording at a time. A recording that loses its camera ends with
// ERROR_SOURCE_INACTIVE.
package androidx.camera.video;

import android.content.Context;

import java.util.concurrent.Executor;

public final class Recorder implements VideoOutput {
    private VideoCapture<?> source;
    private Recording activeRecording;

    private Recorder() {
    }

    public PendingRecording prepareRecording(Context context, FileOutputOptions fileOutputOptions) {
        return new PendingRecording(this, context, fileOutputOptions);
    }

    Recording start(FileOutputOptions fileOutputOptions, Executor executor, androidx.core.util.Consumer<VideoRecordEvent> listener) {
        if (activeRecording != null)
            throw new IllegalStateException("A recording is already in progress. Previous recordings must be stopped before a new recording can be started.");
        activeRecording = new Recording(this, fileOutputOptions.getFile(), executor, listener);
        if (source != null && source.isRunning())
            activeRecording.begin();
        else
            activeRecording.finish(VideoRecordEvent.Finalize.ERROR_SOURCE_INACTIVE, null);
        return activeRecording;
    }

    void recordingEnded(Recording recording) {
        if (activeRecording == recording)
            activeRecording = null;
    }

    void setSource(VideoCapture<?> source) {
        this.source = source;
        if (source == null && activeRecording != null)
            activeRecording.finish(VideoRecordEvent.Finalize.ERROR_SOURCE_INACTIVE, null);
    }

    public static final class Builder {
        // Events are sent on the executor given to PendingRecording.start, so this one is unused.
        public Builder setExecutor(Executor executor) {
            return this;
        }

        public Builder setQualitySelector(QualitySelector qualitySelector) {
            return this;
        }

        public Recorder build() {
            return new Recorder();
        }
    }
}
