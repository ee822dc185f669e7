// Compile-only stand-in for a CameraX internal init task, named by JoyChannelHandler.
package A;

public class D_2 implements Runnable {
    public D_2(F_2 owner, android.content.Context context, java.util.concurrent.Executor executor, int attempts, Y.i_2 completer, long startMs) {}
    @Override public void run() {}
}
