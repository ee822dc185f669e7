/*
 * Casts a ByteBufferSource's buffer to Payload once, at construction; a buffer of any other type
 * throws ClassCastException.
 */
package app.encoding;

import app.camera.ByteBufferSource;

public final class ResultWrapper {
    public final Payload payload;

    public ResultWrapper(ByteBufferSource wrapper) {
        super();
        this.payload = (Payload)wrapper.buffer;
    }
}
