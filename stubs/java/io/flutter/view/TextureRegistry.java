// Compile-only stand-in for the Flutter engine's TextureRegistry, named by ScannerCallbacks.
package io.flutter.view;

public interface TextureRegistry {
    interface SurfaceProducer {
    void setCallback(Object callback);
    void setSize(int width, int height);
    android.view.Surface getSurface();
    }
}
