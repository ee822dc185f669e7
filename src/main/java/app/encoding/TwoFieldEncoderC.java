/*
 * Holds one shared encoder; when the class initializes, two Message.class field entries, numbered
 * 1 and 2 with Priority.DEFAULT, are built through ProtoRegistry and registered.
 */
package app.encoding;

import java.util.HashMap;

import encoders.Encoder;
import encoders.EncoderContext;
import registry.ProtoRegistry;

public final class TwoFieldEncoderC implements Encoder {
    /**
     * Built before the registrations, as static initialization proceeds in source order.
     */
    public static final TwoFieldEncoderC INSTANCE = new TwoFieldEncoderC();

    // Registers the descriptors of fields 1 and 2.
    static {
        // Happens once, on first initialization, such as the first read of INSTANCE, in tag order.
        Class<Message> clazz = Message.class;
        FieldIntTag tag1 = new FieldIntTag(1, Priority.DEFAULT);
        HashMap desc1 = ProtoRegistry.createEntry(clazz, tag1);
        ProtoRegistry.register(desc1);
        FieldIntTag tag2 = new FieldIntTag(2, Priority.DEFAULT);
        HashMap desc2 = ProtoRegistry.createEntry(Message.class, tag2);
        ProtoRegistry.register(desc2);
    }

    // Only a null message reaches the context cast; any other value is rejected.
    @Override
    public final void encode(Object messageObj, Object encoderCtx) {
        if (messageObj == null) {
            EncoderContext ctx = (EncoderContext) encoderCtx;
            throw null;
        }
        throw new ClassCastException();
    }
}
