// Compile-only stand-in for a GL renderer's input format, named by CameraTask.
package opengl;

public enum ImageFormat {
    DEFAULT, YUV
}
