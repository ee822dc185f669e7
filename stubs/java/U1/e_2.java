// Compile-only stand-in for Play-services Tasks' OnCompleteListener, named by ScannerCallbacks.
package U1;

public interface e_2 {
    void onComplete(j_2 task);
}
