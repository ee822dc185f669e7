// Compile-only stand-in for a camera-pipeline owner, named by HapticsController.
package pipeline;

public interface Owner {
}
