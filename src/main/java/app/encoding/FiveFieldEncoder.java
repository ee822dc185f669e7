/*
 * Holds one shared encoder whose class initialization builds five Message.class field entries
 * through ProtoRegistry.createEntry and registers each of them, all with Priority.DEFAULT.
 */
package app.encoding;

import java.util.HashMap;

import encoders.Encoder;
import encoders.EncoderContext;
import registry.ProtoRegistry;

public final class FiveFieldEncoder implements Encoder {
    /**
     * Static fields and blocks initialize in source order, so this instance exists before any
     * descriptor below has been registered.
     */
    public static final FiveFieldEncoder INSTANCE = new FiveFieldEncoder();

    // Registers the descriptors of fields 1 to 5.
    static {
        // Executes once, on first initialization of the class, for example the first access to
        // INSTANCE; the local and the repeated class literal name the same Class object.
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
        FieldIntTag tag5 = new FieldIntTag(5, Priority.DEFAULT);
        HashMap desc5 = ProtoRegistry.createEntry(Message.class, tag5);
        ProtoRegistry.register(desc5);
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
