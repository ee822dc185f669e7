/*
 * Provides a shared encoder instance and, during class initialization, registers three
 * ProtoRegistry entries for Message.class, pairing field numbers 1, 2 and 3 with Priority.DEFAULT.
 */
package app.encoding;

import java.util.HashMap;

import encoders.Encoder;
import encoders.EncoderContext;
import registry.ProtoRegistry;

public final class CountersEncoder implements Encoder {
    /**
     * Created before the static block runs, because static initializers execute in the order they
     * appear in the source.
     */
    public static final CountersEncoder INSTANCE = new CountersEncoder();

    // Registers the descriptors of fields 1 to 3.
    static {
        // Runs only once, when the class is first initialized; each entry is built by createEntry
        // and then passed to register before the next tag is made.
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
