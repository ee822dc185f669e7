// Compile-only stand-in for the Flutter engine's MethodCall (method Q, arguments R), named by JoyChannelHandler.
package c2;

public class a_2 {
    public Object Q;
    public Object R;
}
