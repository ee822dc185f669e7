// Compile-only stand-in for a CameraX internal event source, named by CameraTask.
package app.camera;

public class EventSource implements core.Event {
}
