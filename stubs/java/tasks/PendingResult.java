// Stand-in for Play-services Tasks' Task (named by CameraTask and the ML Kit stand-in): a result
// that completes once, whose listeners run on their executors.
package tasks;

import java.util.concurrent.Executor;

public abstract class PendingResult {
    public abstract boolean isSuccessful();

    public abstract Object getResult();

    public abstract PendingResult addOnSuccessListener(Executor executor, U1.g_2 listener);
}
