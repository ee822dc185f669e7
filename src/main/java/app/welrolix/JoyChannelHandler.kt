/*
 * Dispatches Flutter method-channel calls to Android device features: controller and phone rumble,
 * screen dimming and wake, a multicast lock, sound playback, saved settings, sharing and sensor
 * listing. It also implements several small callback interfaces, and the variant integer picks
 * which branch of b and o runs. Every method casts first and second to the types its branch
 * expects, so the variant and the two objects given to the constructor must agree. Rumble-sample
 * and stop requests are posted to a Handler taken from the HapticsController and run later, so
 * those replies return before any playback happens.
 */
package app.welrolix

import android.content.Context
import android.content.Intent
import android.hardware.Sensor
import android.media.MediaPlayer
import android.net.wifi.WifiManager
import android.os.Build
import android.os.CombinedVibration
import android.os.SystemClock
import android.os.VibrationEffect
import android.os.Vibrator
import android.provider.Settings
import android.util.Log
import android.view.InputDevice
import android.view.WindowManager
import app.device.DeferredRunnable
import app.device.MediaStartListener
import app.device.VibrationCallback
import app.device.PlaybackCompletionListener
import app.device.PlaybackErrorListener
import app.device.VibrationSurfaceUtil
import app.keel.BridgeTask
import app.keel.RumbleDelayTask
import app.keel.RumbleState
import app.vibration.HapticsController
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel
import android.os.Handler
import local.nintendo.jd_native_controller.MainActivity
import java.util.concurrent.Executor
import java.util.concurrent.atomic.AtomicReference
import java.util.regex.Pattern

// "variant" elige cuál de las operaciones agrupadas ejecuta esta instancia;
// "first" y "second" son los objetos que esa operación necesita.
class JoyChannelHandler(
    @JvmField val variant: Int,
    @JvmField val first: Any?,
    @JvmField val second: Any?
) : Y.j_2, G.k0_2, MethodChannel.MethodCallHandler {

    /**
     * Fixes variant 5, the branch of o that casts first to Q.c_2 and second to A.K_2.
     */
    constructor(processor: Q.c_2, config: A.K_2) : this(5, processor, config)

    /**
     * Fixes variant 7, the branch of o that casts first to R.e_2 and second to A.K_2.
     */
    constructor(renderer: R.e_2, config: A.K_2) : this(7, renderer, config)

    /**
     * Picks YUV only when request.c.a() and info.d are both true, and DEFAULT otherwise. The S.i_2
     * calls always run, but renderer.l(renderer.m) is called only when the chosen format differs
     * from the stored one, so a repeat call with the same outcome skips it.
     */
    fun selectFormat(info: A.n_2) {
        val processor = first as Q.c_2
        val request = second as A.O0_2
        var format = S.f_2.DEFAULT
        if (request.c.a() && info.d) {
            format = S.f_2.YUV
        }
        val renderer = processor.a
        S.i_2.d(renderer.a, true)
        S.i_2.c(renderer.c)
        if (renderer.l != format) {
            renderer.l = format
            renderer.l(renderer.m)
        }
    }

    /**
     * The output argument is not read. The branch only forwards first to the consumer held in
     * second; variant 1 casts first to A.D0_2 and every other variant casts it to A.a_2.
     */
    override fun b(output: G.l0_2) {
        when (variant) {
            1 -> {
                val source = first as A.D0_2
                val consumer = second as G.k0_2
                consumer.b(source)
            }
            else -> {
                val source = first as A.a_2
                val consumer = second as G.k0_2
                consumer.b(source)
            }
        }
    }

    /**
     * The casts of first, second and bridge.chars run before the method name is checked, so every
     * call, including plain ones such as saveSettings, needs an instance built with MainActivity,
     * HapticsController and a Handler.
     */
    override fun onMethodCall(call: MethodCall, result: MethodChannel.Result) {
        val app = first as MainActivity
        val bridge = second as HapticsController
        val handler = bridge.chars as Handler
        when (call.method) {
            "joyScan" -> {
                // Does nothing when there is no input device handler, and the reply is null either
                // way.
                app.inputDeviceHandler?.publishDevices()
                result.success(null)
            }
            "rumbleInfo" -> {
                val vibrator = bridge.getVibrator()
                // Turns each Int key into a string. Each RumbleState becomes a map of its
                // requestCount, playCount and active fields.
                val targets = (bridge.target as HashMap<Int, RumbleState>).mapKeys { it.key.toString() }.mapValues { (_, value) ->
                    mapOf("batches" to value.requestCount, "played" to value.playCount, "failed" to value.active)
                }
                val devices = app.inputDeviceHandler
                // The list is empty below API 31, because InputDevice.getVibratorManager needs
                // that level. runCatching makes a failing device report zero motors or false
                // amplitude instead of failing the whole reply.
                val externals = if (devices == null || Build.VERSION.SDK_INT < Build.VERSION_CODES.S) emptyList<Map<String, Any?>>() else devices.getWelroLixDevices().map {
                    val manager = runCatching { it.vibratorManager }.getOrNull()
                    val motors = runCatching { manager?.vibratorIds?.toList().orEmpty() }.getOrElse { emptyList() }
                    mapOf("id" to it.id, "name" to it.name, "vibrators" to motors.size, "amplitude" to motors.map { id -> runCatching { manager?.getVibrator(id)?.hasAmplitudeControl() == true }.getOrDefault(false) })
                }
                result.success(mapOf("phoneAmplitude" to (vibrator?.hasAmplitudeControl() == true), "targets" to targets) + mapOf("joycons" to externals))
            }
            "rumbleSamples" -> {
                val payload = call.arguments as? Map<*, *>
                val events = payload?.get("samples") as? List<*>
                val id = (payload?.get("id") as? Number)?.toInt()
                // Any of a missing id, a non-list samples value or more than 64 entries returns
                // false and posts nothing; for example, 65 samples are rejected. Entries that are
                // not maps are dropped and the rest are copied into a new ArrayList.
                if (id == null || events == null || events.size > 64) { result.success(false); return }
                val side = payload?.get("side") as? String ?: "any"
                // Because the task is only posted, true means the batch was accepted, not that it
                // played.
                handler.post(BridgeTask(bridge, id, side, ArrayList(events.mapNotNull { it as? Map<*, *> })))
                result.success(true)
            }
            "rumbleStop" -> {
                val id = ((call.arguments as? Map<*, *>)?.get("id") as? Number)?.toInt()
                // A missing id is ignored silently and the reply is null in every case.
                if (id != null) handler.post(DeferredRunnable(bridge, id, 0))
                result.success(null)
            }
            "joyRumble" -> {
                val payload = call.arguments as? Map<*, *>
                val devices = app.inputDeviceHandler
                var played = false
                if (devices != null) {
                    // id falls back to -1 and kind to "click" when the arguments lack them.
                    val id = (payload?.get("id") as? Number)?.toInt() ?: -1
                    val kind = payload?.get("kind") as? String ?: "click"
                    // Below API 31, no device is looked up and the reply is false.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                        val device = InputDevice.getDevice(id)
                        if (device != null) {
                            try {
                                val vibratorManager = device.vibratorManager
                                val vibratorIds = vibratorManager.vibratorIds
                                // A device that reports no vibrator ids only logs a warning, so
                                // played stays false.
                                if (vibratorIds.isEmpty()) {
                                    Log.w("JDJoy", "rumble: " + device.name + " (" + id + ") no expone motores a Android (el kernel no da FF_RUMBLE)")
                                } else {
                                    // If the callback gives no pair, the fallback is timings {0,
                                    // 40} and amplitudes {0, 255}, so the total sent to
                                    // statusCallback below is 40.
                                    val pattern = devices.deviceCallback.invoke(kind) as Pair<*, *>?
                                    val timings = pattern?.first as LongArray? ?: longArrayOf(0L, 40L)
                                    val amplitudes = pattern?.second as IntArray? ?: intArrayOf(0, 255)
                                    val effects = VibrationCallback(vibratorManager, timings, amplitudes, 0)
                                    // With two or more motors, each motor gets the effect built
                                    // for its own id. With a single motor, createParallel plays
                                    // that one effect on all of the manager's vibrators.
                                    val vibration = if (vibratorIds.size >= 2) {
                                        val combination = CombinedVibration.startParallel()
                                        for (motorId in vibratorIds) {
                                            VibrationSurfaceUtil.addVibratorEffect(combination, motorId, effects.invoke(motorId) as VibrationEffect)
                                        }
                                        combination.combine()
                                    } else {
                                        CombinedVibration.createParallel(effects.invoke(vibratorIds[0]) as VibrationEffect)
                                    }
                                    vibratorManager.vibrate(vibration)
                                    // Reports the device id and the summed timings, for example 0
                                    // + 40 = 40 with the fallback pattern.
                                    devices.statusCallback.invoke(id, timings.sum())
                                    Log.d("JDJoy", "rumble " + kind + " en " + device.name + " (" + id + "), motores=" + vibratorIds.size)
                                    played = true
                                }
                            } catch (error: Exception) {
                                Log.w("JDJoy", "rumble: " + error)
                                played = false
                            }
                        }
                    }
                }
                result.success(played)
            }
            "saveSettings" -> {
                // Non-string arguments throw a ClassCastException. The text is stored under
                // "settings" in the "jd" preferences, and apply writes it asynchronously;
                // loadSettings reads the same key and returns "{}" when nothing has been saved.
                val text = call.arguments as String
                app.getSharedPreferences("jd", Context.MODE_PRIVATE).edit().putString("settings", text).apply()
                result.success(null)
            }
            "loadSettings" ->
                result.success(app.getSharedPreferences("jd", Context.MODE_PRIVATE).getString("settings", "{}"))
            "dim" -> {
                val wd = app.window
                val attrs: WindowManager.LayoutParams = wd.attributes
                // Only true dims the window to 0.02. false, null or any other value returns
                // control of brightness to the system.
                attrs.screenBrightness = if (call.arguments == true)
                    0.02f
                else
                    WindowManager.LayoutParams.BRIGHTNESS_OVERRIDE_NONE
                // The attributes must be assigned back to the window for the change to take
                // effect.
                wd.attributes = attrs
                result.success(null)
            }
            "awake" -> {
                // The keep-screen-on flag and the Wi-Fi lock switch together, and any value other
                // than true turns both off.
                if(call.arguments == true){
                    app.window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
                } else{
                    app.window.clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
                }
                app.updateWifiLock(call.arguments == true)
                result.success(null)
            }
            "multicast" -> {
                if (call.arguments == true) {
                    // The lock is created once and cached on the activity. With reference counting
                    // off, a single release frees it however many times acquire ran.
                    if (app.multicastLock == null) {
                        val wifi = app.applicationContext.getSystemService(Context.WIFI_SERVICE) as WifiManager
                        app.multicastLock = wifi.createMulticastLock("jd-local-discovery")
                            .apply { setReferenceCounted(false) }
                    }
                    // Acquiring only when the lock is not held keeps repeated true calls from
                    // stacking.
                    if (app.multicastLock?.isHeld != true) app.multicastLock?.acquire()
                } else if (app.multicastLock?.isHeld == true) {
                    app.multicastLock?.release()
                }
                result.success(null)
            }
            "sound" -> {
                val name = (call.arguments as? String) ?: ""
                // The name must end in .wav and may contain only letters, digits, underscore, dot
                // and hyphen. No slash can appear, so the name is a single path segment under the
                // chosen folder.
                if (!Pattern.compile("[A-Za-z0-9_.-]+\\.wav").matcher(name).matches()) {
                    result.error("sound", "Nombre de audio inválido", null)
                    return
                }
                val pool = app.soundPool()
                val handles = app.mediaPlayers
                // Fast path: a sound already loaded into the SoundPool plays at full volume on
                // both channels, with priority 1, no loop and normal rate, and no MediaPlayer is
                // created.
                val cached = app.soundIds[name]
                if (cached != null && app.loadedSoundIds.contains(cached)) {
                    pool.play(cached, 1f, 1f, 1, 0, 1f)
                    result.success(true)
                    return
                }
                var player: MediaPlayer? = null
                try {
                    // Como máximo 4 reproductores a la vez: se libera el más antiguo.
                    if (handles.size >= 4) {
                        val old = handles.first()
                        handles.remove(old)
                        old.release()
                    }
                    player = MediaPlayer()
                    // An entry in soundFolders wins. Otherwise names starting with star_ come from
                    // assets/audio and the rest from assets/reference; for example, star_win.wav
                    // resolves to flutter_assets/assets/audio/star_win.wav.
                    val root = app.soundFolders[name] ?: when {
                        name.startsWith("star_") -> "flutter_assets/assets/audio"
                        else -> "flutter_assets/assets/reference"
                    }
                    // The start offset and length select the asset's bytes inside the asset file
                    // descriptor, and use closes the descriptor once the data source is set.
                    app.assets.openFd("$root/$name").use { afd ->
                        player.setDataSource(afd.fileDescriptor, afd.startOffset, afd.length)
                    }
                    // The player is added before the listeners and prepare are set up, so a later
                    // failure leaves it in handles and the catch block does not release it.
                    handles.add(player)
                    player.setOnPreparedListener(MediaStartListener())
                    player.setOnCompletionListener(PlaybackCompletionListener(app))
                    player.setOnErrorListener(PlaybackErrorListener(app))
                    // prepareAsync returns at once, so true means the player was queued, not that
                    // the sound was heard.
                    player.prepareAsync()
                    result.success(true)
                } catch (error: Exception) {
                    // Any failure, such as a missing asset, is reported as a "sound" error, and a
                    // player not yet kept is released.
                    if (player != null && !handles.contains(player)) player.release()
                    result.error("sound", error.message, null)
                }
            }
            "share" -> {
                // Non-string arguments throw a ClassCastException. The text goes out as plain text
                // with a fixed subject through a system chooser.
                val text = call.arguments as String
                val intent = Intent(Intent.ACTION_SEND).apply {
                    type = "text/plain"
                    putExtra(Intent.EXTRA_SUBJECT, "Diagnóstico JD Local")
                    putExtra(Intent.EXTRA_TEXT, text)
                }
                app.startActivity(Intent.createChooser(intent, "Compartir diagnóstico"))
                result.success(null)
            }
            "vibrate" -> {
                // A non-string or missing argument is treated as "click". parsePattern returns a
                // timings and amplitudes pair or null.
                val name = call.arguments as? String ?: "click"
                val vibrator = app.getSystemService(Context.VIBRATOR_SERVICE) as Vibrator
                if (vibrator.hasVibrator()) {
                    val personalized = MainActivity.parsePattern(name)
                    if (personalized != null) {
                        val (timings, amplitudes) = personalized
                        // When haptics is set, a RumbleDelayTask with id -1 and the total pattern
                        // length is posted. For example, timings {0, 30, 20, 30} give 80.
                        val duration = app.haptics
                        if (duration != null) {
                            val length = timings.fold(0L) { total, value -> total + value }
                            (duration.chars as Handler).post(RumbleDelayTask(duration, -1, length))
                        }
                        // API 26 and later with amplitude control plays the full waveform, API 26
                        // and later without it plays the timings only, and older versions use the
                        // long-array call. A repeat index of -1 means play once.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && vibrator.hasAmplitudeControl()) {
                            vibrator.vibrate(VibrationEffect.createWaveform(timings, amplitudes, -1))
                        } else if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) vibrator.vibrate(
                            VibrationEffect.createWaveform(timings, -1)
                        ) else vibrator.vibrate(timings, -1)
                    } else {
                        // On API 29 and later, click, tick and heavy use the system's predefined
                        // effects and return early. Other names fall through to the one-shot
                        // fallback.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                            // Efectos predefinidos del sistema.
                            val effectId = when (name) {
                                "click" -> VibrationEffect.EFFECT_CLICK
                                "tick" -> VibrationEffect.EFFECT_TICK
                                "heavy" -> VibrationEffect.EFFECT_HEAVY_CLICK
                                else -> -1
                            }
                            if (effectId != -1) {
                                vibrator.vibrate(VibrationEffect.createPredefined(effectId))
                                result.success(null); return
                            }
                        }
                        // The fallback is an 8 ms pulse for tick and 25 ms for any other name, at
                        // amplitude 255. Below API 26, only the duration is passed.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                            val effect = when (name) {
                                "tick" -> VibrationEffect.createOneShot(8, 255)
                                "heavy" -> VibrationEffect.createOneShot(25, 255)
                                else -> VibrationEffect.createOneShot(25, 255)
                            }
                            vibrator.vibrate(effect)
                        } else vibrator.vibrate(if (name == "tick") 8L else 25L)
                    }
                }
                // The reply is null even when the device has no vibrator.
                result.success(null)
            }
            "sensors" -> {
                // For each of the three sensor types, the default sensor is reported. A missing
                // sensor gives available false and null for every detail.
                val types = listOf(Sensor.TYPE_ACCELEROMETER, Sensor.TYPE_GYROSCOPE, Sensor.TYPE_ROTATION_VECTOR)
                val details = types.map { type -> val sensor = app.sensors.getDefaultSensor(type); mapOf("type" to type, "available" to (sensor != null), "name" to sensor?.name, "vendor" to sensor?.vendor, "maxRange" to sensor?.maximumRange?.toDouble(), "minDelayUs" to sensor?.minDelay) }
                result.success(details)
            }
            "bluetoothSettings" -> try { app.startActivity(Intent(Settings.ACTION_BLUETOOTH_SETTINGS).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)); result.success(true) } catch (_: Exception) { result.success(false) }
            "reportDirectory" -> result.success(app.filesDir.absolutePath)
            else -> result.notImplemented()
        }
    }

    /**
     * Each branch hands the completer on and returns a string label as its result.
     */
    override fun o(completer: Y.i_2): Any? {
        return when (variant) {
            0 -> {
                val owner = first as A.F_2
                val context = second as Context
                val executor: Executor = owner.d
                // The timestamp is taken before the task is submitted and is passed to A.D_2
                // together with the owner, context, executor, the constant 1 and the completer.
                val elapsedRealtime = SystemClock.elapsedRealtime()
                executor.execute(A.D_2(owner, context, executor, 1, completer, elapsedRealtime))
                "CameraX initInternal"
            }
            // The completer is stored in the AtomicReference so whoever holds that reference can
            // complete it later. The label includes the request's hashCode.
            2 -> {
                val request = first as A.O0_2
                (second as AtomicReference<Any?>).set(completer)
                "SurfaceRequest-surface-recreation(" + request.hashCode() + ")"
            }
            // Variants 5 and 7 do the same thing: they pass a G.a_2 built from their object, the
            // config and the completer, plus a new G.I_2, to that object's b.
            5 -> {
                val processor = first as Q.c_2
                val config = second as A.K_2
                processor.b(G.a_2(processor, config, completer), G.I_2())
                "Init GlRenderer"
            }
            7 -> {
                val renderer = first as R.e_2
                val config = second as A.K_2
                renderer.b(G.a_2(renderer, config, completer), G.I_2())
                "Init GlRenderer"
            }
            else -> {
                // Any variant not matched above, including 1 and 3, lands here. first is cast to
                // F2.p_2, second is cast to String and returned as the label, and the completer is
                // wrapped in G2.d with the constant 3.
                val job = first as F2.p_2
                val description = second as String
                job.Q(G2.d(3, completer, job))
                description
            }
        }
    }
}
