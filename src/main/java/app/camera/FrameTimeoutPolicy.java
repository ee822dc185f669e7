/*
 * Defines creation of capture sessions from a SessionConfig with a timeout in milliseconds, plus a
 * shared default TimeoutSpec constant.
 */
package app.camera;

import core.SessionConfig;
import core.TimeoutSpec;

public interface FrameTimeoutPolicy {

    TimeoutSpec DEFAULT_TIMEOUT = new TimeoutSpec(0, 6000L);

    boolean INITIALIZED = initialized();

    static boolean initialized() {
        new TimeoutSpec(1, 6000L);

        return true;
    }

    CaptureSession createSession(SessionConfig config);

    long getTimeoutMillis();
}
