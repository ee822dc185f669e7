package app.encoding;

import java.util.HashMap;

import encoders.Encoder;
import encoders.EncoderContext;
import registry.ProtoRegistry;

public final class OneFieldEncoder implements Encoder {
    public static final OneFieldEncoder INSTANCE = new OneFieldEncoder();

    // Registers the descriptor of field 1.
    static {
        // Runs once, at class initialisation. It registers a single entry for field number 1 with
        // default priority.
        Class<Message> clazz = Message.class;
        FieldIntTag tag = new FieldIntTag(1, Priority.DEFAULT);
        HashMap desc = ProtoRegistry.createEntry(clazz, tag);
        ProtoRegistry.register(desc);
    }

    // Only a null message reaches the context cast; any other value is rejected.
    @Override
    public final void encode(Object messageObj, Object encoderCtx) {
        // The context cast is checked first; throw null then raises NullPointerException.
        if (messageObj == null) {
            EncoderContext ctx = (EncoderContext) encoderCtx;
            throw null;
        }
        throw new ClassCastException();
    }
}
