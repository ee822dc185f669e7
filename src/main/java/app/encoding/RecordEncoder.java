/*
 * Offers one shared encoder and, during class initialization, registers five ProtoRegistry entries
 * for Message.class, each created from a field-number tag with Priority.DEFAULT.
 */
package app.encoding;

import java.util.HashMap;

import encoders.Encoder;
import encoders.EncoderContext;
import registry.ProtoRegistry;

public final class RecordEncoder implements Encoder {
    /**
     * Because static initializers run in the order written, this instance is constructed before
     * the entries below are registered.
     */
    public static final RecordEncoder INSTANCE = new RecordEncoder();

    // Registers the descriptors of fields 1, 2, 4, 5 and 6.
    static {
        // Runs once, when the class is first initialized; every tag goes through createEntry, and
        // the resulting map is registered immediately, in the order shown.
        Class<Message> clazz = Message.class;
        FieldIntTag tag1 = new FieldIntTag(1, Priority.DEFAULT);
        HashMap desc1 = ProtoRegistry.createEntry(clazz, tag1);
        ProtoRegistry.register(desc1);
        FieldIntTag tag2 = new FieldIntTag(2, Priority.DEFAULT);
        HashMap desc2 = ProtoRegistry.createEntry(Message.class, tag2);
        ProtoRegistry.register(desc2);
        FieldIntTag tag4 = new FieldIntTag(4, Priority.DEFAULT);
        HashMap desc4 = ProtoRegistry.createEntry(Message.class, tag4);
        ProtoRegistry.register(desc4);
        FieldIntTag tag5 = new FieldIntTag(5, Priority.DEFAULT);
        HashMap desc5 = ProtoRegistry.createEntry(Message.class, tag5);
        ProtoRegistry.register(desc5);
        FieldIntTag tag6 = new FieldIntTag(6, Priority.DEFAULT);
        HashMap desc6 = ProtoRegistry.createEntry(Message.class, tag6);
        ProtoRegistry.register(desc6);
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
