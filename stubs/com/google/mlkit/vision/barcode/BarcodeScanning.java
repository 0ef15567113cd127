// Stand-in for ML Kit barcode scanning (com.google.mlkit:barcode-scanning, not served here),
// replaced for real over ZXing (com.google.zxing:core): hands out a scanner for all formats.
package com.google.mlkit.vision.barcode;

public class BarcodeScanning {
    private BarcodeScanning() {
    }

    public static BarcodeScanner getClient() {
        return new BarcodeScanner();
    }
}
