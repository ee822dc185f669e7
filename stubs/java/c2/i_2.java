// Compile-only stand-in for the Flutter engine's MethodChannel.invokeMethod, named by DeferredRunnable.
package c2;

public interface i_2 {
    void a(String method, Object arguments, Object callback);
}
