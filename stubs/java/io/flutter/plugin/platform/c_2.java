// Compile-only stand-in for the Flutter engine's platform plugin, named by DeferredRunnable.
package io.flutter.plugin.platform;

public class c_2 {
    public Host b;
    public static class Host { public Object S; }
}
