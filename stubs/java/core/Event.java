// Compile-only stand-in for an event, named by CameraTask.
package core;

public interface Event {
}
