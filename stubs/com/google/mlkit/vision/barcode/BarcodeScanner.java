// Stand-in for ML Kit barcode scanning (com.google.mlkit:barcode-scanning, not served here),
// replaced for real over ZXing (com.google.zxing:core): process decodes every code (any format
// ZXing reads, QR among them) in the luminance plane of the image, and gives an empty list for an
// image that shows none. The task is complete when returned; its listeners run on the main thread.
// As ML Kit's detectors, it is closed by close() or by the destruction of a lifecycle it observes,
// and a closed scanner fails every process call.
package com.google.mlkit.vision.barcode;

import android.media.Image;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.OnLifecycleEvent;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.mlkit.vision.barcode.common.Barcode;
import com.google.mlkit.vision.common.InputImage;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.NotFoundException;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.multi.GenericMultipleBarcodeReader;

import java.io.Closeable;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;

public class BarcodeScanner implements Closeable, LifecycleObserver {
    private boolean closed = false;

    BarcodeScanner() {
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
    public void close() {
        closed = true;
    }

    public Task<List<Barcode>> process(InputImage image) {
        if (closed)
            return Tasks.forException(new IllegalStateException("This detector is already closed!"));
        try {
            Image mediaImage = image.getMediaImage();
            int width = mediaImage.getWidth();
            int height = mediaImage.getHeight();
            Image.Plane luminancePlane = mediaImage.getPlanes()[0];
            ByteBuffer buffer = luminancePlane.getBuffer();
            int rowStride = luminancePlane.getRowStride();
            int pixelStride = luminancePlane.getPixelStride();
            byte[] luminance = new byte[width * height];
            for (int y = 0; y < height; y++)
                for (int x = 0; x < width; x++)
                    luminance[y * width + x] = buffer.get(y * rowStride + x * pixelStride);

            BinaryBitmap bitmap = new BinaryBitmap(new HybridBinarizer(new PlanarYUVLuminanceSource(luminance, width, height, 0, 0, width, height, false)));
            Map<DecodeHintType, Object> hints = new EnumMap<>(DecodeHintType.class);
            hints.put(DecodeHintType.TRY_HARDER, Boolean.TRUE);
            List<Barcode> barcodes = new ArrayList<>();
            try {
                for (Result result : new GenericMultipleBarcodeReader(new MultiFormatReader()).decodeMultiple(bitmap, hints))
                    barcodes.add(new Barcode(result.getText()));
            } catch (NotFoundException e) {
                // No code in this image: an empty list.
            }
            return Tasks.forResult(barcodes);
        } catch (RuntimeException e) {
            return Tasks.forException(e);
        }
    }
}
