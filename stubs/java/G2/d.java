// Compile-only stand-in for a job-completion handler, named by JoyChannelHandler.
package G2;

public class d {
    public d(int kind, Y.i_2 completer, F2.p_2 job) {}
}
