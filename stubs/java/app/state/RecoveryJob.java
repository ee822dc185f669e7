// Compile-only stand-in for a library recovery job, named by VibrationCallback.
package app.state;

public class RecoveryJob {
    public RecoveryJob(Controller controller, Entry entry, Object first, Object second) {}
}
