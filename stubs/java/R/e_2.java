// Compile-only stand-in for a renderer, named by JoyChannelHandler.
package R;

public class e_2 {
    public void b(G.a_2 init, G.I_2 done) {}
}
