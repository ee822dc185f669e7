// Compile-only stand-in for a coroutine job, named by CameraTask.
package jobs;

public class WorkerQueue extends TaskQueue {
}
