// Compile-only stand-in for a renderer init callback, named by CameraTask.
package app.camera;

public class InitCallback {
}
