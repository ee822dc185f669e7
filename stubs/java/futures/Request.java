// Compile-only stand-in for a concurrent-futures completer, named by CameraTask.
package futures;

public class Request {
}
