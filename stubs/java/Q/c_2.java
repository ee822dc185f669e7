// Compile-only stand-in for a surface processor, named by JoyChannelHandler.
package Q;

public class c_2 {
    public S.e_2 a;
    public void b(G.a_2 init, G.I_2 done) {}
}
