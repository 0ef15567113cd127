// Stand-in for CameraX (androidx.camera:camera-video, the device's camera; not served here): the
// events a recording sends to its listener.
package androidx.camera.video;

/**
 * Only Start, Status and Finalize exist here, and Finalize has just three error codes; CameraX
 * also sends Pause and Resume events and has more Finalize codes.
 */
public abstract class VideoRecordEvent {
    private final RecordingStats recordingStats;

    VideoRecordEvent(RecordingStats recordingStats) {
        this.recordingStats = recordingStats;
    }

    public RecordingStats getRecordingStats() {
        return recordingStats;
    }

    public static final class Start extends VideoRecordEvent {
        Start(RecordingStats recordingStats) {
            super(recordingStats);
        }
    }

    public static final class Status extends VideoRecordEvent {
        Status(RecordingStats recordingStats) {
            super(recordingStats);
        }
    }

    public static final class Finalize extends VideoRecordEvent {
        public static final int ERROR_NONE = 0;
        public static final int ERROR_UNKNOWN = 1;
        public static final int ERROR_SOURCE_INACTIVE = 4;

        private final int error;
        private final Throwable cause;

        Finalize(RecordingStats recordingStats, int error, Throwable cause) {
            super(recordingStats);
            this.error = error;
            this.cause = cause;
        }

        public int getError() {
            return error;
        }

        public Throwable getCause() {
            return cause;
        }
    }
}
