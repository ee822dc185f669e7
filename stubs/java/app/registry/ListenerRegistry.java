// Compile-only stand-in for a library listener registry, named by VibrationCallback.
package app.registry;

public class ListenerRegistry {
    public void add(app.welrolix.Listener listener, Object executor) {}
}
