// Compile-only stand-in for an image-to-bitmap converter, named by ScannerCallbacks.
package O1;

public final class i0_2 {
    public static android.graphics.Bitmap a(A.H0_2 image) { return null; }
}
