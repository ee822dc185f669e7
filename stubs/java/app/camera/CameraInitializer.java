// Compile-only stand-in for a CameraX internal (the CameraX instance), named by CameraTask.
package app.camera;

public class CameraInitializer {
    public java.util.concurrent.Executor executor;
}
