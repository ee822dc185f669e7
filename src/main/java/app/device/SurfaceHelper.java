/*
 * Static wrappers around Android graphics calls for building overlay surfaces and image readers. A
 * SurfaceControl builder is created and given a name, buffer size, format and opacity, and a
 * transaction sets the surface's layer and visibility. Two image readers supply buffers with
 * different formats and queue depths. Each method makes at most one platform call, so callers
 * decide the order of builder and transaction steps.
 */
package app.device;

import android.graphics.Insets;
import android.media.ImageReader;
import android.view.Surface;
import android.view.SurfaceControl;
import android.view.WindowInsets;

public abstract class SurfaceHelper {
    public static Insets bottomInsets(int bottom) {
        // Only the bottom edge is non-zero.
        Insets of = Insets.of(0, 0, 0, bottom);
        return of;
    }

    public static ImageReader createImageReader(int width, int height) {
        // At most 3 images can be held at once; the format and usage arguments are passed through
        // unchanged.
        ImageReader newInstance = ImageReader.newInstance(width, height, 1, 3, 768L);
        return newInstance;
    }

    public static Surface createSurface(SurfaceControl surfaceControl) {
        Surface surface = new Surface(surfaceControl);
        return surface;
    }

    public static ImageReader createYuvReader(int width, int height) {
        // Allows up to 7 images held at once, more than the other reader's 3.
        ImageReader newInstance = ImageReader.newInstance(width, height, 34, 7, 256L);
        return newInstance;
    }

    public static void hideLayer(SurfaceControl.Transaction transaction, SurfaceControl surfaceControl) {
        transaction.setVisibility(surfaceControl, false);
    }

    public static void makeOpaque(SurfaceControl.Builder builder) {
        // Passes false, so the surface may be transparent and content beneath it is still
        // composited.
        builder.setOpaque(false);
    }

    public static SurfaceControl.Builder newSurfaceBuilder() {
        SurfaceControl.Builder builder = new SurfaceControl.Builder();
        return builder;
    }

    public static SurfaceControl.Transaction newTransaction() {
        SurfaceControl.Transaction transaction = new SurfaceControl.Transaction();
        return transaction;
    }

    public static void noop() {
    }

    public static void setBufferSize(SurfaceControl.Builder builder, int width, int height) {
        builder.setBufferSize(width, height);
    }

    public static void setLayerOrder(SurfaceControl.Transaction transaction, SurfaceControl surfaceControl) {
        // Layer 1000 draws this surface above sibling surfaces with lower layer values.
        transaction.setLayer(surfaceControl, 1000);
    }

    public static void setOverlayName(SurfaceControl.Builder builder) {
        builder.setName("Flutter Overlay Surface");
    }

    public static void setPixelFormat(SurfaceControl.Builder builder) {
        builder.setFormat(1);
    }

    public static void setWindowInsets(WindowInsets.Builder builder, Insets insets) {
        builder.setSystemWindowInsets(insets);
    }

    public static void showLayer(SurfaceControl.Transaction transaction, SurfaceControl surfaceControl) {
        transaction.setVisibility(surfaceControl, true);
    }
}
