// Compile-only stand-in for a GL renderer (its settings), named by JoyChannelHandler.
package S;

public class e_2 {
    public Object a;
    public Object c;
    public f_2 l;
    public Object m;
    public void l(Object options) {}
}
