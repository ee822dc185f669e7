// Compile-only stand-in for a CameraX internal init task, named by CameraTask.
package app.camera;

public class InitTask implements Runnable {
    public InitTask(CameraInitializer owner, android.content.Context context, java.util.concurrent.Executor executor, int attempts, futures.Request request, long startMs) {}
    @Override public void run() {}
}
