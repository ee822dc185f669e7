// Compile-only stand-in for a library callback body, named by NativeChannelHandler.invoke.
package nativebridge;

public final class CallbackHandlers {
    public static void handle(java.util.concurrent.atomic.AtomicBoolean flag, kotlin.jvm.internal.Ref.ObjectRef<?> state, A.H0_2 image) {}
}
