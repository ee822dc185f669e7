// Compile-only stand-in for a library main-handler holder, named by SingletonProvider.
package handlers;

public final class MainHandlerHolder {
    public static threading.MainThreadHandler instance;
}
