// Stand-in for CameraX (androidx.camera:camera-video, the device's camera; not served here).
package androidx.camera.video;

public interface VideoOutput {
}
