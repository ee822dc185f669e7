// Compile-only stand-in for a concurrent-futures resolver, named by CameraTask.
package futures;

public interface Dispatcher {
    default Object execute(Request request) { return null; }
}
