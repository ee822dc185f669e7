package app.encoding;

import java.io.Closeable;

public abstract class StreamCloser {
    // Closes the resource; a failure while closing is attached to the pending exception if there is one.
    public static final void closeQuietly(Closeable closeable, Throwable cause) {
        try {
            if(closeable != null) {
                // With no pending exception, a close failure propagates to the caller.
                if(cause == null) {
                    closeable.close();
                    return;
                }

                try {
                    closeable.close();
                    return;
                }
                catch(Throwable closeError) {
                    // The pending exception stays primary. The close failure is only recorded on
                    // it, and nothing is thrown here.
                    ThrowableUtil.addSuppressed(cause, closeError);
                    return;
                }
            }
        }
        catch(Throwable thrown) {
            // rethrow itself always throws; the throw keyword only satisfies the compiler.
            throw rethrow(thrown);
        }
    }

    // Rethrows a checked exception without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
