// Stand-in for Play-services Tasks' OnCompleteListener (named by CameraTask).
package tasks;

public interface CompleteListener {
    void onComplete(PendingResult task);
}
