/*
 * Holds four untyped fields that each code path fills and casts differently. getInstance stores
 * per-context providers in them and keeps one shared instance, the secondary constructor fills
 * them from a flat metadata table, and the other methods read them as strings, a Context,
 * attachments or a device-state map. Static helpers turn intensity levels into amplitudes and
 * waveforms. Vibration methods use device id -1 for the phone and input device ids otherwise, and
 * a method works only when the fields hold the types it casts to.
 */
package app.vibration

import android.content.Context
import android.graphics.Typeface
import android.os.Build
import android.os.VibrationEffect
import android.os.Vibrator
import android.os.VibratorManager
import android.text.SpannableString
import android.text.style.LocaleSpan
import android.text.style.TtsSpan
import android.text.style.URLSpan
import android.util.Log
import android.view.InputDevice
import app.camera.Attachments
import app.camera.Listener
import app.encoding.SingletonProvider
import app.encoding.Checks
import app.encoding.ThreadGuard
import app.keel.RumbleState
import com.google.android.gms.internal.mlkit_acceleration.FlatTable
import io.flutter.view.LocaleEntry
import io.flutter.view.SpanEntry
import java.nio.ByteBuffer
import java.util.Locale
import java.util.Objects
import emoji.FieldIntTag
import emoji.IndexedIteratorBase
import pipeline.Callback
import pipeline.Group
import pipeline.Owner
import stages.Handle
import listenable.Dispatcher
import settings.Config
import flatdata.MetadataTable

class HapticsController() {

    @JvmField
    var target: Any? = null
    @JvmField
    var context: Any? = null
    @JvmField
    var table: Any? = null
    @JvmField
    var chars: Any? = null

    // ── Singleton ────────────────────────────────────────────────────────────
    companion object {
        @JvmField
        var instance: HapticsController? = null

        /**
         * Synchronized so that concurrent first calls build only one instance, which stores the
         * application context. Later calls return that instance and ignore their arguments.
         */
        @JvmStatic
        @Synchronized
        fun getInstance(context: Context, config: Config): HapticsController? {
            if (instance == null) {
                val controllers = HapticsController()
                val applicationContext = context.applicationContext
                controllers.context = VibratorProvider(applicationContext, config)
                controllers.chars = VibratorManagerProvider(applicationContext, config)
                controllers.table = MotionProvider(applicationContext, config)
                controllers.target = InputDeviceProvider(applicationContext, config)
                instance = controllers
            }
            return instance
        }

        // Convierte intensidad [0.0–1.0] → amplitud [30–255].
        // Por debajo del umbral mínimo (0.03) → 0 (sin vibración).
        @JvmStatic
        fun amplitudeFromLevel(level: Double): Int =
            if (level < 0.03) 0
            else (30.0 + 225.0 * (if (level > 1.0) 1.0 else level)).toInt()
                .coerceIn(0, 255)

        /**
         * Any non-Number gives null; infinities and NaN fail the abs check, so only finite values
         * are returned.
         */
        @JvmStatic
        fun toDoubleOrNull(o: Any?): Double? =
            (o as? Number)?.toDouble()?.takeIf { Math.abs(it) <= Double.MAX_VALUE }

        /**
         * Timings and amplitudes pair up by index, and repeat index -1 plays the pattern once.
         * Without amplitude control a positive level becomes -1, the platform default amplitude,
         * and any other level becomes 0; e.g. levels 0, 142, 255 become 0, -1, -1. Levels must be
         * Numbers and timings Longs, or the casts throw.
         */
        @JvmStatic
        fun createWaveform(timings: ArrayList<Any?>, levels: ArrayList<Any?>, amplitudeControl: Boolean): VibrationEffect {
            val amplitudes: ArrayList<Any?> = ArrayList(levels.size)
            val iterator = levels.iterator()
            while (iterator.hasNext()) {
                var amplitude = (iterator.next() as Number).toInt()
                if (!amplitudeControl) {
                    amplitude = if (amplitude > 0) -1 else 0
                }
                amplitudes.add(amplitude)
            }
            return VibrationEffect.createWaveform((timings as List<Long>).toLongArray(), (amplitudes as List<Int>).toIntArray(), -1)
        }
    }

    // Lee la lista de metadatos: guarda el código de cada entrada y la añade a la tabla.
    constructor(target: Typeface, reader: MetadataTable) : this() {
        this.target = target
        context = reader
        table = FieldIntTag(1024)
        // The field offset is relative to reader.position, the int stored there is a relative jump
        // to a vector, and the vector's first int is its length; an absent field (offset 0) gives
        // 0.
        val listOffset: Int = reader.offset(6)
        val characterCountFromMetadata: Int = if (listOffset != 0) {
            val fieldPosition: Int = listOffset + reader.position
            val vectorPosition: Int = (reader.buffer as ByteBuffer).getInt(fieldPosition) + fieldPosition
            (reader.buffer as ByteBuffer).getInt(vectorPosition)
        } else {
            0
        }
        // Two chars per entry, so a code point outside the BMP fits as a surrogate pair; entry n
        // writes at index n*2.
        chars = CharArray(characterCountFromMetadata * 2)
        // Same field read again as the loop bound, so it matches the count used to size chars.
        val countOffset: Int = reader.offset(6)
        val listCount: Int = if (countOffset != 0) {
            val fieldPosition: Int = countOffset + reader.position
            val vectorPosition: Int = (reader.buffer as ByteBuffer).getInt(fieldPosition) + fieldPosition
            (reader.buffer as ByteBuffer).getInt(vectorPosition)
        } else {
            0
        }
        var num = 0
        while (num < listCount) {
            val item = IndexedIteratorBase(this, num)
            val codepointTable: FlatTable = item.current()
            val codepointOffset: Int = codepointTable.offset(4)
            // An entry without a code point field writes code point 0.
            Character.toChars(
                if (codepointOffset != 0) (codepointTable.buffer as ByteBuffer).getInt(codepointOffset + codepointTable.position) else 0,
                this.chars as CharArray,
                num * 2
            )
            val lengthTable: FlatTable = item.current()
            val lengthOffset: Int = lengthTable.offset(16)
            val codepointCountFromMetadata2 = if (lengthOffset != 0) {
                val fieldPosition: Int = lengthOffset + lengthTable.position
                val vectorPosition: Int = (lengthTable.buffer as ByteBuffer).getInt(fieldPosition) + fieldPosition
                (lengthTable.buffer as ByteBuffer).getInt(vectorPosition)
            } else {
                0
            }
            // An entry whose length field is missing or not positive fails this check.
            Checks.check("invalid metadata codepoint length", codepointCountFromMetadata2 > 0)
            val fieldIntTag = table as FieldIntTag
            val endTable: FlatTable = item.current()
            val endOffset: Int = endTable.offset(16)
            // Read the same way as the checked length, this value minus one is inserted for the
            // entry; a stored 3 passes 2.
            fieldIntTag.insert(item, 0, (if (endOffset != 0) {
                val fieldPosition: Int = endOffset + endTable.position
                val vectorPosition: Int = (endTable.buffer as ByteBuffer).getInt(fieldPosition) + fieldPosition
                (endTable.buffer as ByteBuffer).getInt(vectorPosition)
            } else {
                0
            }) - 1)
            num++
        }
    }

    // ── Utilidades internas ──────────────────────────────────────────────────
    /** Construye el texto con sus atributos de lectura, el enlace y el idioma. */
    fun toSpannable(): SpannableString? {
        // Returns null when context holds no string; otherwise context is the text, target an
        // optional link, table an optional language tag and chars a list of span entries.
        if (this.context as String? == null) return null
        val spannableString = SpannableString(context as String)
        (chars as List<SpanEntry>?)?.forEach { entry ->
            when (entry.type.ordinal) {
                // Ordinal 0 marks a range to be read out verbatim and ordinal 1 a range in the
                // entry's own language; other types add no span.
                0 -> spannableString.setSpan(
                    TtsSpan.Builder<TtsSpan.Builder<*>>("android.type.verbatim").build(),
                    entry.start, entry.end, 0
                )
                1 -> spannableString.setSpan(
                    LocaleSpan(Locale.forLanguageTag((entry as LocaleEntry).locale)),
                    entry.start, entry.end, 0
                )
            }
        }
        val d1: String? = target as String?
        if (d1 != null && d1.isNotEmpty()) {
            // A non-empty target links the whole text; a non-empty table below sets the language
            // of the whole text the same way.
            spannableString.setSpan(
                URLSpan(target as String?),
                0, (context as String).length, 0
            )
        }
        val c: String? = table as String?
        if (c != null && c.isNotEmpty()) {
            spannableString.setSpan(
                LocaleSpan(Locale.forLanguageTag(table as String)),
                0, (context as String).length, 0
            )
        }
        return spannableString
    }

    fun cancelVibration(deviceId: Int) {
        try {
            // Other ids are input devices, cancelled only on API 31+, where InputDevice exposes a
            // VibratorManager; below that nothing happens, and every exception is swallowed.
            if (deviceId == -1) {
                getVibrator()?.cancel()
            } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                val device: InputDevice? = InputDevice.getDevice(deviceId)
                device?.vibratorManager?.cancel()
            }
        } catch (e: Exception) {
        }
    }

    fun attachListeners() {
        // Must run on the main thread.
        ThreadGuard.assertMainThread()
        val attachments: Attachments = chars as Attachments

        ThreadGuard.assertMainThread()
        // Group and listener are required and throw NullPointerException when null; the secondary
        // listener may be null.
        val group: Group = Objects.requireNonNull<Group>(attachments.group as Group?)
        val listener: Listener = Objects.requireNonNull<Listener>(attachments.listener as Listener?)
        val secondaryListener: Listener? = attachments.secondaryListener as Listener?
        val primary: Handle = Objects.requireNonNull(group.primary)
        // Each handle is prepared before its future gets a Callback run on the main-thread
        // handler, numbered 0 for primary, 1 for auxiliary (with no listener) and 2 for secondary.
        primary.prepare()
        val primaryHandle: Handle = Objects.requireNonNull(group.primary)
        Dispatcher.wrap(primaryHandle.future).addListener(Callback(listener, 0), SingletonProvider.getMainThreadHandler())
        val auxiliary: Handle? = group.auxiliary
        if (auxiliary != null) {
            auxiliary.prepare()
            Dispatcher.wrap(group.auxiliary.future).addListener(Callback(null, 1), SingletonProvider.getMainThreadHandler())
        }
        // Secondary is wired only when the group has more than one output and a secondary handle
        // exists.
        if (group.outputs.size > 1) {
            val secondary: Handle? = group.secondary
            if (secondary != null) {
                secondary.prepare()
                Dispatcher.wrap(group.secondary.future).addListener(Callback(secondaryListener, 2), SingletonProvider.getMainThreadHandler())
            }
        }
        table as Owner
    }

    fun reportRumbleError(deviceId: Int, e: Exception): Unit {
        val state: RumbleState = getDeviceState(deviceId)
        // Logs only while the state is not yet active, then marks it active on every call, so
        // repeated errors for a device are logged once until something clears the flag.
        if (!state.active) {
            Log.w(
                "JDRumble",
                "rumble " + (if (deviceId == -1) "teléfono" else "Joy-Con " + deviceId) + ": " + e
            )
        }
        state.active = true
    }

    // ── Teléfono local ───────────────────────────────────────────────────────
    /**
     * Vibrador local del teléfono.
     * Si el dispositivo no tiene Vibrator o obtenerlo lanza, devuelve null.
     */
    fun getVibrator(): Vibrator? {
        val ctx = context as Context? ?: return null
        try {
            // API 31+ takes the default vibrator from VibratorManager; older versions use the
            // vibrator service directly.
            val v: Vibrator = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                (ctx.getSystemService(Context.VIBRATOR_MANAGER_SERVICE) as VibratorManager)
                    .getDefaultVibrator()
            } else {
                ctx.getSystemService(Context.VIBRATOR_SERVICE) as Vibrator
            }
            if (v.hasVibrator()) return v
        } catch (e: Exception) {
        }
        return null
    }

    /**
     * Target must be a HashMap from device id to state; a first lookup stores a new state with
     * lastLow and lastHigh at -1, so later calls for that id share one object and its active flag
     * persists.
     */
    fun getDeviceState(deviceId: Int): RumbleState = target.let { c ->
        val registry = c as HashMap<Int, RumbleState>
        registry.getOrPut(deviceId) { RumbleState().apply { lastLow = -1; lastHigh = -1 } }
    }
}
