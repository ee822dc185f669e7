// Stand-in for the frame-analysis callback that CameraTask implements (CameraX's analyzer side).
package app.camera;

public interface Pipeline {
    void processFrame(FrameProxy frame);
}
