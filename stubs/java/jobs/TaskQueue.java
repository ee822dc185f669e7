// Compile-only stand-in for a job queue, named by CameraTask.
package jobs;

public class TaskQueue {
    public void addHandler(Runnable handler) {}
}
