// Stand-in for CameraX (the phone's camera hardware, not to be had here); not a CameraX class.
// The device this stand-in plays: a phone with a back camera that has a flash unit and a front
// camera without one. What either lens sees is the image file named by the system property
// "nat.camera.frame" (any format BitmapFactory reads, e.g. PNG or JPEG); when it is not set or
// cannot be read, a plain grey 640x480 frame. The file is read again for every frame.
package androidx.camera.core;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.util.Log;

import java.io.ByteArrayOutputStream;

public final class StandInDevice {
    public static final String FRAME_PROPERTY = "nat.camera.frame";
    // The analyzer gets a frame this often, and the preview is shown from the same source.
    static final long FRAME_INTERVAL_MS = 300;

    private StandInDevice() {
    }

    public static boolean hasLens(int lensFacing) {
        return lensFacing == CameraSelector.LENS_FACING_BACK || lensFacing == CameraSelector.LENS_FACING_FRONT;
    }

    public static boolean hasFlashUnit(int lensFacing) {
        return lensFacing == CameraSelector.LENS_FACING_BACK;
    }

    public static Bitmap currentFrame() {
        String path = System.getProperty(FRAME_PROPERTY);
        if (path != null && !path.isEmpty()) {
            Bitmap frame = BitmapFactory.decodeFile(path);
            if (frame != null)
                return frame;
            Log.w("CameraX", "Cannot read the frame image " + path + "; the camera sees a grey frame.");
        }
        Bitmap grey = Bitmap.createBitmap(640, 480, Bitmap.Config.ARGB_8888);
        grey.eraseColor(Color.GRAY);
        return grey;
    }

    public static byte[] currentFrameAsJpeg() {
        ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
        currentFrame().compress(Bitmap.CompressFormat.JPEG, 90, jpeg);
        return jpeg.toByteArray();
    }
}
