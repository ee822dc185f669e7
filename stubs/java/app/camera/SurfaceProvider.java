// Compile-only stand-in for a CameraX internal surface request, named by CameraTask.
package app.camera;

public class SurfaceProvider {
    public Capabilities capabilities;
    public static class Capabilities { public boolean isSupported() { return false; } }
}
