// Compile-only stand-in for the Flutter engine's MethodChannel.Result (d success, a error, b notImplemented), named by JoyChannelHandler.
package b2;

public interface r_2 {
    void d(Object result);
    void a(String code, String message, Object details);
    void b();
}
