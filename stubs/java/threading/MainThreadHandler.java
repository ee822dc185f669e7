// Compile-only stand-in for a library main-thread handler, named by SingletonProvider.
package threading;

public final class MainThreadHandler {
    public final android.os.Handler handler;
    public MainThreadHandler(android.os.Handler handler) { this.handler = handler; }
}
