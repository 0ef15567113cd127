// Stand-in for CameraX (androidx.camera:camera-video, the device's camera; not served here): a
// running recording. It sends Start, then a Status with the recorded time every second (posted on
// the main looper), and on stop() writes its file and sends Finalize. The file is a placeholder, not
// a playable video: an MP4 "ftyp" box followed by an "mdat" box that holds the last frame as JPEG.
package androidx.camera.video;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.util.Log;

import androidx.camera.core.StandInDevice;
import androidx.core.util.Consumer;

import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.concurrent.Executor;

public final class Recording {
    private static final long STATUS_INTERVAL_MS = 1000;

    private final Recorder recorder;
    private final File file;
    private final Executor executor;
    private final Consumer<VideoRecordEvent> listener;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Runnable statusTick = this::sendStatus;
    private long startNanos;
    private boolean finished = false;

    Recording(Recorder recorder, File file, Executor executor, Consumer<VideoRecordEvent> listener) {
        this.recorder = recorder;
        this.file = file;
        this.executor = executor;
        this.listener = listener;
    }

    void begin() {
        startNanos = SystemClock.elapsedRealtimeNanos();
        send(new VideoRecordEvent.Start(stats()));
        handler.postDelayed(statusTick, STATUS_INTERVAL_MS);
    }

    public void stop() {
        finish(VideoRecordEvent.Finalize.ERROR_NONE, null);
    }

    void finish(int error, Throwable cause) {
        if (finished)
            return;
        finished = true;
        handler.removeCallbacks(statusTick);
        RecordingStats stats = stats();
        if (error == VideoRecordEvent.Finalize.ERROR_NONE) {
            try {
                writePlaceholderVideo();
                Log.i("CameraX", "Video saved to " + file.getAbsolutePath());
            } catch (IOException e) {
                error = VideoRecordEvent.Finalize.ERROR_UNKNOWN;
                cause = e;
            }
        }
        recorder.recordingEnded(this);
        send(new VideoRecordEvent.Finalize(stats, error, cause));
    }

    private void sendStatus() {
        send(new VideoRecordEvent.Status(stats()));
        handler.postDelayed(statusTick, STATUS_INTERVAL_MS);
    }

    private RecordingStats stats() {
        return new RecordingStats(startNanos == 0 ? 0 : SystemClock.elapsedRealtimeNanos() - startNanos);
    }

    private void send(VideoRecordEvent event) {
        executor.execute(() -> listener.accept(event));
    }

    private void writePlaceholderVideo() throws IOException {
        byte[] frame = StandInDevice.currentFrameAsJpeg();
        try (DataOutputStream out = new DataOutputStream(new FileOutputStream(file))) {
            out.writeInt(20);
            out.writeBytes("ftypisom");
            out.writeInt(0x200);
            out.writeBytes("isom");
            out.writeInt(8 + frame.length);
            out.writeBytes("mdat");
            out.write(frame);
        }
    }
}
