// Compile-only stand-in for a no-op callback, named by CameraTask.
package core;

public class NoOpCallback {
}
