// Compile-only stand-in for a CameraX internal buffer source, named by CameraTask.
package app.camera;

public class ByteBufferSource implements core.Event {
}
