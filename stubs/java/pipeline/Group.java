// Compile-only stand-in for a camera-pipeline output group, named by HapticsController.
package pipeline;

public final class Group {
    public stages.Handle primary;
    public stages.Handle auxiliary;
    public stages.Handle secondary;
    public java.util.List<Object> outputs;
}
