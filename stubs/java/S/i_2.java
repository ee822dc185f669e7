// Compile-only stand-in for a GL state check, named by JoyChannelHandler.
package S;

public final class i_2 {
    public static void d(Object state, boolean expected) {}
    public static void c(Object surface) {}
}
