package app.encoding;

import java.util.HashMap;

import encoders.Encoder;
import encoders.EncoderContext;
import registry.ProtoRegistry;

public final class SingleFieldEncoder implements Encoder {
    public static final SingleFieldEncoder INSTANCE = new SingleFieldEncoder();

    // Registers the descriptor of field 1.
    static {
        // Runs once per class load. Only field number 1 is registered, at default priority.
        Class<Message> clazz = Message.class;
        FieldIntTag tag = new FieldIntTag(1, Priority.DEFAULT);
        HashMap desc = ProtoRegistry.createEntry(clazz, tag);
        ProtoRegistry.register(desc);
    }

    // Only a null message reaches the context cast; any other value is rejected.
    @Override
    public final void encode(Object messageObj, Object encoderCtx) {
        // With a null message, the cast is checked first, then throw null raises
        // NullPointerException.
        if (messageObj == null) {
            EncoderContext ctx = (EncoderContext) encoderCtx;
            throw null;
        }
        throw new ClassCastException();
    }
}
