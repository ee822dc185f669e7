/*
 * Adds a ResultWrapper's payload to an EncoderContext under a single field descriptor named "api".
 * That descriptor is built once, when the class is initialized, from the field-1 entry that
 * ProtoRegistry.createEntry makes for Message.class.
 */
package app.encoding;

import java.io.IOException;
import java.util.HashMap;

import encoders.Encoder;
import encoders.EncoderContext;
import encoders.FieldDescriptor;
import registry.ProtoRegistry;

public final class ApiConfigEncoder implements Encoder {
    public static final ApiConfigEncoder INSTANCE = new ApiConfigEncoder();
    public static final FieldDescriptor apiDescriptor;

    static {
        Class<Message> clazz = Message.class;
        FieldIntTag tag = new FieldIntTag(1, Priority.DEFAULT);
        HashMap desc = ProtoRegistry.createEntry(clazz, tag);
        FieldDescriptor fd = new FieldDescriptor("api", ProtoRegistry.toProperties(desc));
        apiDescriptor = fd;
    }

    @Override
    public final void encode(Object messageObj, Object encoderCtx) throws IOException {
        // Both casts throw ClassCastException if the caller passes a different message type or a
        // different context type.
        ResultWrapper wrapper = (ResultWrapper) messageObj;
        ((EncoderContext) encoderCtx).add(apiDescriptor, wrapper.payload);
    }
}
