// Compile-only stand-in for an image helper, named by ScannerCallbacks.
package O1;

public final class I5 {
    public static Object a(android.graphics.Bitmap bitmap) { return bitmap; }
}
