// Compile-only stand-in for Play-services Tasks' OnFailureListener, named by ScannerCallbacks.
package U1;

public interface f_2 {
    void onFailure(Exception e);
}
