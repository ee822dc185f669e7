// Compile-only stand-in for a GL state check, named by CameraTask.
package opengl;

public final class GlSurface {
    public static void checkState(Object state, boolean expected) {}
    public static void checkCurrent(Object surface) {}
}
