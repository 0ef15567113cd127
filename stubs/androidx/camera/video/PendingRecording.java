// Stand-in for CameraX (androidx.camera:camera-video, the device's camera; not served here): a
// recording set up but not yet started. Asking for audio needs RECORD_AUDIO granted.
package androidx.camera.video;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;

import androidx.core.util.Consumer;

import java.util.concurrent.Executor;

public final class PendingRecording {
    private final Recorder recorder;
    private final Context context;
    private final FileOutputOptions fileOutputOptions;

    PendingRecording(Recorder recorder, Context context, FileOutputOptions fileOutputOptions) {
        this.recorder = recorder;
        this.context = context;
        this.fileOutputOptions = fileOutputOptions;
    }

    public PendingRecording withAudioEnabled() {
        if (context.checkSelfPermission(Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED)
            throw new SecurityException("Attempted to enable audio for recording but application does not have RECORD_AUDIO permission granted.");
        return this;
    }

    public Recording start(Executor listenerExecutor, Consumer<VideoRecordEvent> listener) {
        return recorder.start(fileOutputOptions, listenerExecutor, listener);
    }
}
