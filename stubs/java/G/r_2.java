// Compile-only stand-in for a library int callback, named by DeferredRunnable.
package G;

public interface r_2 {
    void a(int value);
}
