// Compile-only stand-in for a renderer init callback, named by JoyChannelHandler.
package G;

public class a_2 {
    public a_2(Q.c_2 processor, A.K_2 config, Y.i_2 completer) {}
    public a_2(R.e_2 renderer, A.K_2 config, Y.i_2 completer) {}
}
