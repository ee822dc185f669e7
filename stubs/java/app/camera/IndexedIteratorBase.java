// Compile-only stand-in for a CameraX internal output info, named by CameraTask.
package app.camera;

public class IndexedIteratorBase {
    public boolean preferYuv;
}
