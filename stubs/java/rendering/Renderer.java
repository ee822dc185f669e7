// Compile-only stand-in for a renderer, named by CameraTask.
package rendering;

public class Renderer {
    public void submit(core.ResultCallback init, core.NoOpCallback done) {}
}
