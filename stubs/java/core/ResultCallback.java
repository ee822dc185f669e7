// Compile-only stand-in for a renderer init callback, named by CameraTask.
package core;

public class ResultCallback {
    public ResultCallback(Object owner, Object callback, futures.Request request) {}
}
