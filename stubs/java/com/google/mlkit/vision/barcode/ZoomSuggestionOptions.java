// Compile-only stand-in for ML Kit's zoom suggestion options, named by ScannerCallbacks.
package com.google.mlkit.vision.barcode;

public final class ZoomSuggestionOptions {
    public interface ZoomCallback { boolean setZoom(float zoomRatio); }
}
