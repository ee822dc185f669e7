// Compile-only stand-in for the Flutter engine's platform channel holder, named by DeferredRunnable.
package G1;

public class c_2 {
    public Object Q;
}
