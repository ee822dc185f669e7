// Stand-in for CameraX's closeable image type, named by CameraTask.onComplete.
package app.camera;

public interface ImageHandle {
    void close();
}
