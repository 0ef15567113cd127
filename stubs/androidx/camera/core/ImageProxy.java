// Stand-in for CameraX (androidx.camera:camera-core, the device's camera; not served here): one
// analysed frame; closing it lets the next frame through.
package androidx.camera.core;

import android.media.Image;

public class ImageProxy implements AutoCloseable {
    private final Image image;
    private final ImageInfo imageInfo;
    private final Runnable onClose;
    private boolean closed = false;

    ImageProxy(Image image, int rotationDegrees, Runnable onClose) {
        this.image = image;
        this.imageInfo = new ImageInfo(rotationDegrees);
        this.onClose = onClose;
    }

    public Image getImage() {
        return image;
    }

    public ImageInfo getImageInfo() {
        return imageInfo;
    }

    @Override
    public void close() {
        if (closed)
            return;
        closed = true;
        image.close();
        onClose.run();
    }
}
