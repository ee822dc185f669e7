// Compile-only stand-in for a CameraX internal (an ImageProxy with its media image and metadata), named by ScannerCallbacks and NativeChannelHandler.invoke.
package A;

public class H0_2 {
    public j0_2 X;
    public Source U;
    public void close() {}
    public static class Source { public android.media.Image B() { return null; } }
}
