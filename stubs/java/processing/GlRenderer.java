// Compile-only stand-in for a GL renderer, named by CameraTask.
package processing;

public class GlRenderer {
    public RenderSettings settings;
    public void submit(core.ResultCallback init, core.NoOpCallback done) {}
}
