// Compile-only stand-in for a GL renderer's settings, named by CameraTask.
package processing;

public class RenderSettings {
    public Object config;
    public Object surface;
    public opengl.ImageFormat format;
    public Object options;
    public void reconfigure(Object options) {}
}
