/*
 * Creates Handlers that post asynchronous messages, and at class load tries to build one for the
 * main looper, keeping null if that throws.
 */
package app.os.async

import android.os.Build
import android.os.Handler
import android.os.Looper
import android.view.Choreographer

object AsyncHandlers {
    @Volatile
    private var choreographer: Choreographer? = null

    init {
        val mainThreadScope: IndexedSequence? =
            runCatching { IndexedSequence(createAsyncHandler(Looper.getMainLooper()), false) }.getOrNull()
    }

    @JvmStatic
    fun createAsyncHandler(looper: Looper): Handler {
        return when {
            Build.VERSION.SDK_INT >= Build.VERSION_CODES.P ->
                Handler::class.java.getDeclaredMethod("createAsync", Looper::class.java)
                    .invoke(null, looper) as Handler
            else -> {
                // Below API 28 the hidden (Looper, Callback, Boolean) constructor gets async true;
                // if it is absent, an ordinary synchronous Handler is returned.
                val ctor = try {
                    Handler::class.java.getDeclaredConstructor(Looper::class.java, Handler.Callback::class.java, java.lang.Boolean.TYPE)
                } catch (e: NoSuchMethodException) {
                    return Handler(looper)
                }
                ctor.newInstance(looper, null, true)
            }
        }
    }
}
