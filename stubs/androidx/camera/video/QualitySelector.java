// Stand-in for CameraX (androidx.camera:camera-video, the device's camera; not served here): the
// qualities to try in order (the stand-in recorder writes the same placeholder whatever is asked).
package androidx.camera.video;

import java.util.List;

public class QualitySelector {
    private QualitySelector() {
    }

    public static QualitySelector fromOrderedList(List<Quality> qualities) {
        if (qualities == null || qualities.isEmpty())
            throw new IllegalArgumentException("Quality list cannot be empty");
        return new QualitySelector();
    }
}
