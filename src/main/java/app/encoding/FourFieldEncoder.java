/*
 * Provides a shared encoder whose class initialization registers four field entries for
 * Message.class with ProtoRegistry, numbered 1 through 4 and all given Priority.DEFAULT.
 */
package app.encoding;

import java.util.HashMap;

import encoders.Encoder;
import encoders.EncoderContext;
import registry.ProtoRegistry;

public final class FourFieldEncoder implements Encoder {
    /**
     * Built before the static block below, since static initializers run top to bottom; the
     * registrations are therefore not yet in place while this instance is being constructed.
     */
    public static final FourFieldEncoder INSTANCE = new FourFieldEncoder();

    // Registers the descriptors of fields 1 to 4.
    static {
        // Runs once, on first initialization of the class; each tag is turned into an entry map by
        // createEntry and registered before the next one is created.
        Class<Message> clazz = Message.class;
        FieldIntTag tag1 = new FieldIntTag(1, Priority.DEFAULT);
        HashMap desc1 = ProtoRegistry.createEntry(clazz, tag1);
        ProtoRegistry.register(desc1);
        FieldIntTag tag2 = new FieldIntTag(2, Priority.DEFAULT);
        HashMap desc2 = ProtoRegistry.createEntry(Message.class, tag2);
        ProtoRegistry.register(desc2);
        FieldIntTag tag3 = new FieldIntTag(3, Priority.DEFAULT);
        HashMap desc3 = ProtoRegistry.createEntry(Message.class, tag3);
        ProtoRegistry.register(desc3);
        FieldIntTag tag4 = new FieldIntTag(4, Priority.DEFAULT);
        HashMap desc4 = ProtoRegistry.createEntry(Message.class, tag4);
        ProtoRegistry.register(desc4);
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
