// Compile-only stand-in for a camera-pipeline attachment holder, named by HapticsController.
package app.camera;

public final class Attachments {
    public Object group;
    public Object listener;
    public Object secondaryListener;
}
