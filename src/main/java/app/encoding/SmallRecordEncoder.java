/*
 * Shares one encoder instance; class initialization registers two Message.class entries with
 * ProtoRegistry, built from field numbers 1 and 2 and Priority.DEFAULT.
 */
package app.encoding;

import java.util.HashMap;

import encoders.Encoder;
import encoders.EncoderContext;
import registry.ProtoRegistry;

public final class SmallRecordEncoder implements Encoder {
    /**
     * Created before the static block, because static initialization follows source order.
     */
    public static final SmallRecordEncoder INSTANCE = new SmallRecordEncoder();

    // Registers the descriptors of fields 1 and 2.
    static {
        // Runs once, on first initialization; each entry is created and then registered before the
        // next.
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
