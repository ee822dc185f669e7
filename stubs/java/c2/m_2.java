// Compile-only stand-in for the Flutter engine's MethodCallHandler, named by JoyChannelHandler.
package c2;

public interface m_2 {
    void g(a_2 call, b2.r_2 result);
}
