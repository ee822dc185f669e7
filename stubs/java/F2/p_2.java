// Compile-only stand-in for a coroutine job, named by JoyChannelHandler.
package F2;

public class p_2 {
    public void Q(Object handler) {}
}
