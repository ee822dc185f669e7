// Compile-only stand-in for an event consumer, named by CameraTask.
package core;

public interface Consumer {
    default void dispatch(Event event) {}
}
