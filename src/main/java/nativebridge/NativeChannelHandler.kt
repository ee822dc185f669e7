/*
 * Routes Flutter method-channel calls to Android features: preview and effect audio, haptics for
 * the phone and game controllers, the screen, Wi-Fi multicast, camera pose tracking, sensors and
 * settings storage. The same three constructor values serve two roles. As a no-argument function
 * they are forwarded to CallbackHandlers.handle. As a channel handler they are cast to the
 * activity, pose tracker and haptics controller. Shared state lives on the activity (mediaPlayer,
 * mediaPlayers, multicastLock, permissionCallback), so calls depend on order; for example,
 * previewAudioPlay and previewAudioVolume only act after previewAudioLoad has set mediaPlayer.
 * Haptic work is posted to the haptics controller's Handler rather than run inline.
 */
package nativebridge

import android.Manifest
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.hardware.Sensor
import android.media.AudioAttributes
import android.media.MediaPlayer
import android.net.wifi.WifiManager
import android.os.Build
import android.os.CombinedVibration
import android.os.Handler
import android.os.VibrationEffect
import android.os.Vibrator
import android.provider.Settings
import android.util.Log
import android.view.InputDevice
import androidx.camera.lifecycle.ProcessCameraProvider
import androidx.core.content.ContextCompat
import app.keel.BridgeTask
import app.keel.CameraPoseStarter
import app.keel.PlaybackCompletionListener
import app.keel.PlaybackErrorListener
import app.keel.PlaybackStartListener
import app.keel.PoseTracker
import app.keel.RumbleDelayTask
import app.keel.RumbleState
import app.device.DeferredRunnable
import app.vibration.HapticsController
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel
import local.nintendo.jd_native_controller.MainActivity
import java.io.File
import java.io.FileOutputStream
import java.util.concurrent.atomic.AtomicBoolean
import java.util.regex.Pattern

/**
 * What primary, secondary and tertiary hold depends on which interface is used: invoke reads them
 * as AtomicBoolean, ObjectRef and A.H0_2, while onMethodCall reads them as MainActivity,
 * PoseTracker and HapticsController. A mismatched instance fails with ClassCastException when it
 * is called, not when it is built.
 */
class NativeChannelHandler(val primary: Any, val secondary: Any, val tertiary: Any) : () -> Unit, MethodChannel.MethodCallHandler {
    // Forwards the captured flag and state to the shared handler.
    override fun invoke() { CallbackHandlers.handle(primary as AtomicBoolean, secondary as kotlin.jvm.internal.Ref.ObjectRef<*>, tertiary as A.H0_2) }
    /**
     * Each branch either answers result before returning or hands it to code that answers later
     * (posePermission, poseStart, sound preparation). Exceptions that escape a branch are not
     * caught here.
     */
    override fun onMethodCall(call: MethodCall, result: MethodChannel.Result) {
        // These casts run before dispatch, so a handler built for invoke throws on every channel
        // call, including unknown method names.
        val activity = primary as MainActivity; val poseTracker = secondary as PoseTracker; val haptics = tertiary as HapticsController
        // A null method name answers notImplemented, and the return leaves onMethodCall at once.
        when (call.method ?: return result.notImplemented()) {
            "previewAudioPosition" -> result.success(try { activity.mediaPlayer?.currentPosition ?: -1 } catch (_: Exception) { -1 })
            "displayRefresh" -> {
                // API 30 and later use Activity.display. Older versions fall back to the
                // deprecated defaultDisplay.
                val display = if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.R) activity.display
                else activity.windowManager.defaultDisplay
                val modes = display?.supportedModes
                // A null display reports 60.0 and an empty list. Modes at 60, 90 and 60 Hz report
                // [60.0, 90.0].
                result.success(mapOf(
                    "current" to (display?.refreshRate?.toDouble() ?: 60.0),
                    // Distinct refresh rates, in ascending order
                    "supported" to if (display != null && modes != null) modes.map { it.refreshRate.toDouble() }.distinct().sorted() else emptyList(),
                ))
            }
            "loadSettings" -> result.success(activity.getSharedPreferences("jd", Context.MODE_PRIVATE).getString("settings", "{}"))
            "joyScan" -> { activity.inputDeviceHandler?.publishDevices(); result.success(null) }
            "previewAudioLoad" -> {
                // Only a raw ByteArray of at least 64 bytes is accepted. Anything else returns -1
                // without touching the current preview.
                val wav = call.arguments as? ByteArray
                if (wav == null || wav.size < 64) { result.success(-1); return }
                // The old player is released before writing, so after a failed load no preview
                // remains at all.
                activity.releaseMediaPlayer()
                try {
                    // A fixed cache file name means each load overwrites the previous preview
                    // file.
                    val file = File(activity.cacheDir, "jd_preview.wav")
                    FileOutputStream(file).use { it.write(wav) }
                    val player = MediaPlayer()
                    // The player is stored before setup so that the catch's releaseMediaPlayer
                    // also frees a half-configured player.
                    activity.mediaPlayer = player
                    player.setAudioAttributes(AudioAttributes.Builder().setUsage(AudioAttributes.USAGE_MEDIA).setContentType(AudioAttributes.CONTENT_TYPE_MUSIC).build())
                    player.setDataSource(file.path)
                    player.isLooping = true
                    // prepare is synchronous and blocks this thread until the file is parsed. The
                    // reply is the duration in milliseconds.
                    player.prepare()
                    result.success(player.duration)
                } catch (_: Exception) { activity.releaseMediaPlayer(); result.success(-1) }
            }
            "previewAudioPlay" -> {
                val args = call.arguments as? Map<*, *>
                try {
                    // Volume defaults to 1 and is clamped to 0..1 for both channels. Position
                    // defaults to 0 and negatives become 0, so -500 seeks to 0.
                    val volume = (args?.get("volume") as? Number)?.toFloat() ?: 1f
                    activity.mediaPlayer?.apply {
                        setVolume(volume.coerceIn(0f, 1f), volume.coerceIn(0f, 1f))
                        seekTo(((args?.get("position") as? Number)?.toInt() ?: 0).coerceAtLeast(0))
                        // A player that is already running is not restarted, so repeated play
                        // calls only seek and reapply the volume.
                        if (!isPlaying) start()
                    }
                } catch (_: Exception) {}
                // Answers success even when no preview is loaded or a call threw, since errors are
                // swallowed above.
                result.success(null)
            }
            "previewAudioStop" -> { activity.releaseMediaPlayer(); result.success(null) }
            "multicast" -> {
                // Only Boolean true enables; null or any other value takes the release path.
                val enabled = call.arguments == true
                if (enabled) {
                    // The lock is created once and kept on the activity. Without reference
                    // counting, a single release undoes any number of acquires.
                    if (activity.multicastLock == null) {
                        val wifiManager = activity.applicationContext.getSystemService(android.content.Context.WIFI_SERVICE) as WifiManager
                        activity.multicastLock = wifiManager.createMulticastLock("jd-local-discovery").apply { setReferenceCounted(false) }
                    }
                    // The isHeld check avoids acquiring twice. The else branch releases only a
                    // lock that is actually held.
                    if (activity.multicastLock?.isHeld != true) activity.multicastLock?.acquire()
                } else if (activity.multicastLock?.isHeld == true) {
                    activity.multicastLock?.release()
                }
                result.success(null)
            }
            "rumbleInfo" -> {
                val vibrator = haptics.getVibrator()
                val phoneAmplitude = vibrator?.hasAmplitudeControl() == true
                // Integer keys become strings (3 becomes "3"), and each RumbleState becomes a map
                // of its counters. An entry whose key is not a Number or whose value is not a
                // RumbleState throws here.
                val targets = (haptics.target as HashMap<*, *>).mapKeys { (it.key as Number).toInt().toString() }.mapValues { val stats = it.value as RumbleState; mapOf("batches" to stats.requestCount, "played" to stats.playCount, "failed" to stats.active) }
                // The list stays empty below API 31 or when the activity has no
                // inputDeviceHandler.
                var joyInfo = emptyList<Any>()
                activity.inputDeviceHandler?.let { manager ->
                    if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.S) joyInfo = manager.getWelroLixDevices().map { device ->
                        val vibManager = try { device.vibratorManager } catch (_: Exception) { null }
                        // Any failure reading the device's vibrator manager or ids yields an empty
                        // list, so one bad device does not abort the reply.
                        val ids = vibManager?.let { managerInfo -> try { managerInfo.vibratorIds?.toList() ?: emptyList<Int>() } catch (_: Exception) { emptyList<Int>() } } ?: emptyList<Int>()
                        // ids is non-empty only when vibManager was obtained, so the !! runs only
                        // with a value present. Each motor's amplitude support is reported in id
                        // order.
                        mapOf("id" to device.id, "name" to device.name, "vibrators" to ids.size, "amplitude" to ids.map { id -> try { vibManager!!.getVibrator(id).hasAmplitudeControl() } catch (_: Exception) { false } })
                    }
                }
                // The rumble targets, phone amplitude flag and controller list are merged into one
                // map for a single reply.
                result.success(mapOf("phoneAmplitude" to phoneAmplitude, "targets" to targets) + mapOf("joycons" to joyInfo))
            }
            "rumbleStop" -> {
                ((call.arguments as? Map<*, *>)?.get("id") as? Number)?.toInt()?.let { (haptics.chars as Handler).post(DeferredRunnable(haptics, it, 0)) }
                // Answers right after posting, without waiting for the DeferredRunnable. A missing
                // or non-numeric id skips the post but still succeeds.
                result.success(null)
            }
            "posePermission" -> {
                // Replies true when the camera permission is already granted, false while another
                // request is pending, and otherwise starts a request.
                when {
                    ContextCompat.checkSelfPermission(poseTracker.activity, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED -> result.success(true)
                    // While a stored callback exists, further calls return false rather than
                    // overwriting it.
                    activity.permissionCallback != null -> result.success(false)
                    else -> {
                        // result is kept in permissionCallback instead of being answered here.
                        // Until it is cleared, later calls take the false branch.
                        activity.permissionCallback = result
                        activity.requestPermissions(arrayOf(Manifest.permission.CAMERA), 7301)
                    }
                }
            }
            "rumbleSamples" -> {
                val args = call.arguments as? Map<*, *>
                val samples = args?.get("samples") as? List<*>
                val id = (args?.get("id") as? Number)?.toInt()
                // A missing id, a missing list or more than 64 samples replies false and posts
                // nothing. Exactly 64 samples is accepted.
                if (id == null || samples == null || samples.size > 64) { result.success(false); return }
                val side = args?.get("side") as? String ?: "any"
                // Entries that are not maps are dropped silently, so [map, "x", map] sends two
                // samples.
                val maps = samples.mapNotNull { it as? Map<*, *> }
                (haptics.chars as Handler).post(BridgeTask(haptics, id, side, ArrayList(maps)))
                result.success(true)
            }
            "dim" -> {
                val attributes = activity.window.attributes
                // true sets near-minimum brightness. Any other value sets -1, which lets the
                // window follow the system brightness again.
                attributes.screenBrightness = if (call.arguments == true) 0.02f else -1f
                // The attributes are assigned back because changing the copy alone has no effect
                // on the window.
                activity.window.attributes = attributes
                result.success(null)
            }
            "joyRumble" -> {
                val manager = activity.inputDeviceHandler
                val args = call.arguments as? Map<*, *>
                // Replies false when there is no input handler, the API is below 31, the id is
                // unknown, the device has no motors, or any step throws.
                val accepted = if (manager != null) {
                    // A missing id becomes -1, for which InputDevice.getDevice finds no device, so
                    // the reply is false.
                    val id = (args?.get("id") as? Number)?.toInt() ?: -1
                    val kind = args?.get("kind") as? String ?: "click"
                    if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.S) false else {
                        val device = InputDevice.getDevice(id)
                        if (device == null) false else try {
                            val vibrator = device.vibratorManager
                            val ids = vibrator.vibratorIds
                            if (ids.isEmpty()) { Log.w("JDJoy", "rumble: ${device.name} ($id) no expone motores a Android (el kernel no da FF_RUMBLE)"); false } else {
                                // deviceCallback maps kind to timings and amplitudes. If either is
                                // null, a 0 ms delay and then 40 ms at 255 is used instead.
                                @Suppress("UNCHECKED_CAST") val pattern = manager!!.deviceCallback.invoke(kind) as Pair<LongArray?, IntArray?>?
                                val timings = pattern?.first ?: longArrayOf(0, 40)
                                val amplitudes = pattern?.second ?: intArrayOf(0, 255)
                                // Each motor gets the amplitude waveform only if it supports
                                // amplitude control, and on/off timings otherwise. The -1 means no
                                // repeat.
                                fun effect(i: Int) = if (vibrator.getVibrator(i).hasAmplitudeControl()) VibrationEffect.createWaveform(timings, amplitudes, -1) else VibrationEffect.createWaveform(timings, -1)
                                // With two or more motors, every id gets its own effect in one
                                // parallel vibration. A single motor uses ids[0].
                                vibrator.vibrate(if (ids.size >= 2) { val parallel = CombinedVibration.startParallel(); ids.forEach { v -> parallel.addVibrator(v, effect(v)) }; parallel.combine() } else CombinedVibration.createParallel(effect(ids.get(0))))
                                // statusCallback receives the total pattern length; with the
                                // default timings that is 0 + 40 = 40 ms.
                                manager.statusCallback.invoke(id, timings.sum())
                                Log.d("JDJoy", "rumble $kind en ${device.name} ($id), motores=${ids.size}")
                                true
                            }
                        } catch (e: Exception) { Log.w("JDJoy", "rumble: $e"); false }
                    }
                } else false
                result.success(accepted)
            }
            "awake" -> {
                // The screen-on flag and the Wi-Fi lock both follow the same argument: true
                // enables them and anything else disables them.
                val keepAwake = call.arguments == true
                if (keepAwake) activity.window.addFlags(android.view.WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
                else activity.window.clearFlags(android.view.WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
                activity.updateWifiLock(call.arguments == true)
                result.success(null)
            }
            "share" -> { activity.startActivity(Intent.createChooser(Intent(Intent.ACTION_SEND).apply { type = "text/plain"; putExtra(Intent.EXTRA_SUBJECT, "Diagnóstico JD Local"); putExtra(Intent.EXTRA_TEXT, call.arguments as String) }, "Compartir diagnóstico")); result.success(null) }
            "sound" -> {
                val name = call.arguments as? String ?: ""
                // The name must be only letters, digits, '_', '.' or '-' ending in .wav. Slashes
                // are rejected, so "../x.wav" never reaches the asset lookup.
                if (!Pattern.compile("[A-Za-z0-9_.-]+\\.wav").matcher(name).matches()) { result.error("sound", "Nombre de audio inválido", null); return }
                val pool = activity.soundPool(); val sid = activity.soundIds[name]
                // A name whose sound ID is in loadedSoundIds plays through the SoundPool and skips
                // MediaPlayer entirely.
                if (sid != null && activity.loadedSoundIds.contains(sid)) { pool.play(sid, 1f, 1f, 1, 0, 1f); result.success(true); return }
                // The player is declared outside the try so the catch can release one that was
                // created but not yet tracked.
                var player: MediaPlayer? = null
                try {
                    // At most four players are kept. When full, the first entry is removed and
                    // released before a new one is made.
                    if (activity.mediaPlayers.size >= 4) { val oldest = activity.mediaPlayers.first(); activity.mediaPlayers.remove(oldest); oldest.release() }
                    player = MediaPlayer()
                    // A soundFolders entry overrides the folder. Otherwise names starting with
                    // "star_" come from audio and all others from reference.
                    val folder = activity.soundFolders[name] ?: if (name.startsWith("star_")) "flutter_assets/assets/audio" else "flutter_assets/assets/reference"
                    // openFd throws for a missing asset, which lands in the catch as a "sound"
                    // error carrying the exception message.
                    val asset = activity.assets.openFd("$folder/$name")
                    // use closes the asset descriptor once setDataSource has read it.
                    asset.use { player.setDataSource(it.fileDescriptor, it.startOffset, it.length) }
                    // The player is tracked before preparing. The catch releases it only if it was
                    // never added, leaving tracked players to the listeners.
                    activity.mediaPlayers.add(player)
                    player.setOnPreparedListener(PlaybackStartListener())
                    player.setOnCompletionListener(PlaybackCompletionListener(activity))
                    player.setOnErrorListener(PlaybackErrorListener(activity))
                    // true reports that asynchronous preparation began, not that the sound played.
                    player.prepareAsync(); result.success(true)
                } catch (e: Exception) { if (player != null && !activity.mediaPlayers.contains(player)) player.release(); result.error("sound", e.message, null) }
            }
            "reportDirectory" -> result.success(activity.filesDir.absolutePath)
            "vibrate" -> {
                val kind = call.arguments as? String ?: "click"
                val vibrator = activity.getSystemService(android.content.Context.VIBRATOR_SERVICE) as Vibrator
                if (vibrator.hasVibrator()) {
                    // A parsed pattern posts a RumbleDelayTask with id -1 and the pattern's total
                    // duration, then vibrates with amplitudes, on/off timings or the legacy API
                    // depending on version and hardware.
                    val pattern = MainActivity.parsePattern(kind)
                    if (pattern != null) {
                        val timings = pattern.first
                        activity.haptics?.let { (it.chars as Handler).post(RumbleDelayTask(it, -1, timings.sum())) }
                        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O && vibrator.hasAmplitudeControl()) vibrator.vibrate(VibrationEffect.createWaveform(timings, pattern.second, -1))
                        else if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) vibrator.vibrate(VibrationEffect.createWaveform(timings, -1))
                        else vibrator.vibrate(timings, -1)
                    } else if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.Q) {
                        // On API 29 and later, click, tick and heavy map to predefined effects.
                        // Other kinds fall back to a 25 ms one-shot at 255.
                        val effect = when (kind) { "click" -> VibrationEffect.EFFECT_CLICK; "tick" -> VibrationEffect.EFFECT_TICK; "heavy" -> VibrationEffect.EFFECT_HEAVY_CLICK; else -> -1 }
                        if (effect != -1) vibrator.vibrate(VibrationEffect.createPredefined(effect))
                        else vibrator.vibrate(if (kind == "tick") VibrationEffect.createOneShot(8, 255) else if (kind == "heavy") VibrationEffect.createOneShot(25, 255) else VibrationEffect.createOneShot(25, 255))
                    } else if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) vibrator.vibrate(if (kind == "tick") VibrationEffect.createOneShot(8, 255) else if (kind == "heavy") VibrationEffect.createOneShot(25, 255) else VibrationEffect.createOneShot(25, 255))
                    else @Suppress("DEPRECATION") vibrator.vibrate(if (kind == "tick") 8 else 25)
                }
                // Answers success even when the device has no vibrator.
                result.success(null)
            }
            "previewAudioVolume" -> {
                // A non-numeric argument becomes 1, and values are clamped to 0..1, so 1.5 becomes
                // 1.
                val volume = ((call.arguments as? Number)?.toFloat() ?: 1f).coerceIn(0f, 1f)
                try { activity.mediaPlayer?.setVolume(volume, volume) } catch (_: Exception) {}
                result.success(null)
            }
            "poseStop" -> { poseTracker.reset(); result.success(null) }
            "saveSettings" -> { activity.getSharedPreferences("jd", Context.MODE_PRIVATE).edit().putString("settings", call.arguments as String).apply(); result.success(null) }
            "poseStart" -> {
                val args = call.arguments as? Map<*, *>
                val fps = (args?.get("fps") as? Number)?.toInt() ?: 30
                // The front camera is used unless a map is given whose "front" is exactly false. A
                // missing key still means front.
                val front = args == null || args.get("front") != false
                // done turns null into success and any other string into an error with that code.
                val done: (String?) -> Unit = { error -> if (error == null) result.success(null) else result.error(error, null, null) }
                when {
                    ContextCompat.checkSelfPermission(poseTracker.activity, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED -> done("no_permission")
                    // When already running, only the frame interval changes: fps 30 gives
                    // 33,333,333 ns, and fps 5 is clamped to 10, giving 100,000,000 ns. Mirroring
                    // is left as it was.
                    poseTracker.running -> { poseTracker.minIntervalNs = 1_000_000_000L / fps.coerceIn(10, 60); done(null) }
                    else -> {
                        poseTracker.mirrored = front
                        poseTracker.minIntervalNs = 1_000_000_000L / fps.coerceIn(10, 60)
                        // The incremented generation is captured and passed to CameraPoseStarter
                        // along with the tracker.
                        poseTracker.generation++
                        val generation = poseTracker.generation
                        val owner = poseTracker.activity
                        val future = ProcessCameraProvider.getInstance(owner)
                        // The listener runs on the main executor once the camera provider is
                        // ready, and done is called from there rather than here.
                        future.addListener(CameraPoseStarter(generation, poseTracker, done, future, front), ContextCompat.getMainExecutor(owner))
                    }
                }
            }
            "sensors" -> result.success(listOf(Sensor.TYPE_ACCELEROMETER, Sensor.TYPE_GYROSCOPE, Sensor.TYPE_ROTATION_VECTOR).map { type ->
                val sensor = activity.sensors.getDefaultSensor(type)
                // For an absent sensor, every field except type and available is null. minDelayUs
                // is the sensor's minimum delay in microseconds.
                mapOf("type" to type, "available" to (sensor != null), "name" to sensor?.name, "vendor" to sensor?.vendor, "maxRange" to sensor?.maximumRange?.toDouble(), "minDelayUs" to sensor?.minDelay)
            })
            "bluetoothSettings" -> { try { activity.startActivity(Intent(Settings.ACTION_BLUETOOTH_SETTINGS).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)); result.success(true) } catch (_: Exception) { result.success(false) } }
            else -> result.notImplemented()
        }
    }
}
