package dart;

import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.media.MediaPlayer;
import android.media.SoundPool;
import android.os.Looper;
import android.os.VibrationEffect;
import android.os.vibrator.PrebakedSegment;
import android.os.vibrator.StepSegment;
import android.os.vibrator.VibrationEffectSegment;
import android.view.WindowManager;

import io.flutter.embedding.engine.dart.DartExecutor;
import io.flutter.plugin.common.EventChannel;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

import local.nintendo.jd_native_controller.MainActivity;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;

import shadows.ShadowAssetSoundPool;
import shadows.ShadowRecordingVibrator;

import static org.robolectric.Shadows.shadowOf;

/**
 * The Dart side and the phone around MainActivity: calls the channels the program registered,
 * keeps every reply and event, and plays the device (clock, sensors, lifecycle). Lines go to out.
 */
public final class Host {
    /** One reply or event: kind is result, error, notImplemented or event. */
    public static final class Message {
        public final String kind, channel, method;
        public final Object value;

        Message(String kind, String channel, String method, Object value) {
            this.kind = kind;
            this.channel = channel;
            this.method = method;
            this.value = value;
        }
    }

    public final ActivityController<MainActivity> controller;
    public final MainActivity activity;
    public final List<Message> messages = new ArrayList<>();
    private final Consumer<String> out;
    private boolean resumed = true;
    private final Map<String, Integer> durations = new java.util.concurrent.ConcurrentHashMap<>();
    /** Every MediaPlayer the app made, to find those it neither holds nor released. */
    private final List<MediaPlayer> madePlayers = new java.util.concurrent.CopyOnWriteArrayList<>();

    public Host(Consumer<String> out) {
        this.out = out;
        // The activity's context is tied to its display, as on a phone.
        System.setProperty("robolectric.createActivityContexts", "true");
        SensorManager sensors = (SensorManager) org.robolectric.RuntimeEnvironment.getApplication().getSystemService(android.content.Context.SENSOR_SERVICE);
        // The phone's motion sensors, as a typical phone declares them.
        addSensor(sensors, Sensor.TYPE_ACCELEROMETER, "Accelerometer", 78.4f, 5000);
        addSensor(sensors, Sensor.TYPE_GYROSCOPE, "Gyroscope", 34.9f, 5000);
        addSensor(sensors, Sensor.TYPE_ROTATION_VECTOR, "Rotation Vector", 1f, 10000);
        // The phone's screen: 120 Hz now, able to run at 60, 90 and 120 Hz (60 Hz at two sizes).
        org.robolectric.shadows.ShadowDisplayManager.setSupportedModes(android.view.Display.DEFAULT_DISPLAY,
            new android.view.Display.Mode(1, 1080, 2400, 120f), new android.view.Display.Mode(2, 1080, 2400, 60f),
            new android.view.Display.Mode(3, 720, 1600, 60f), new android.view.Display.Mode(4, 1080, 2400, 90f));
        // The phone's media decoder reads a WAV's length from its header, wherever it lies.
        DataSource.setFileDescriptorTransform((fd, offset) -> {
            String key = "fd:" + System.identityHashCode(fd) + "@" + offset;
            Integer ms = wavDurationMs(fd, offset);
            if (ms != null) durations.put(key, ms);
            return key;
        });
        ShadowMediaPlayer.setCreateListener((player, shadow) -> madePlayers.add(player));
        ShadowMediaPlayer.setMediaInfoProvider(source -> {
            String name = ReflectionHelpers.getField(source, "dataSource");
            Integer ms = name.startsWith("fd:") ? durations.get(name) : wavDurationMs(name);
            return ms == null ? null : new ShadowMediaPlayer.MediaInfo(ms, 0);
        });
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        shadowOf(activity.getDisplay()).setRefreshRate(120f);
        vibratorAmplitude(true);
        idle();
    }

    /** The phone's sensor of that type reports values at timestampNs to whoever listens to it. */
    public void sensorEvent(int type, float[] values, long timestampNs, int accuracy) {
        SensorManager sensors = (SensorManager) activity.getSystemService(android.content.Context.SENSOR_SERVICE);
        Sensor sensor = sensors.getDefaultSensor(type);
        shadowOf(sensors).sendSensorEventToListeners(org.robolectric.shadows.SensorEventBuilder.newBuilder()
            .setSensor(sensor).setValues(values).setTimestamp(timestampNs).setAccuracy(accuracy).build());
    }

    /** The phone's camera sees the image files of folder (null: the phone has no camera). */
    public void camera(String folder) {
        androidx.camera.lifecycle.ProcessCameraProvider.framesFolder = folder == null ? null : new java.io.File(folder);
    }

    /** The user answers the system's last permission dialog. */
    public void answerPermission(boolean grant) {
        org.robolectric.shadows.ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        if (request == null) { out.accept("error host permission no_request null"); return; }
        int[] results = new int[request.requestedPermissions.length];
        for (int i = 0; i < results.length; i++) {
            if (grant) shadowOf(activity.getApplication()).grantPermissions(request.requestedPermissions[i]);
            results[i] = grant ? android.content.pm.PackageManager.PERMISSION_GRANTED : android.content.pm.PackageManager.PERMISSION_DENIED;
        }
        // As the system answers: through the activity's result dispatch, which also ends the open request.
        android.content.Intent data = new android.content.Intent()
            .putExtra(android.content.pm.PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES, request.requestedPermissions)
            .putExtra(android.content.pm.PackageManager.EXTRA_REQUEST_PERMISSIONS_RESULTS, results);
        shadowOf(activity).internalCallDispatchActivityResult("@android:requestPermissions:", request.requestCode,
            android.app.Activity.RESULT_OK, data);
    }

    /** Joy-Cons connected now, by id, in the order they came. */
    private final Map<Integer, android.view.InputDevice> joyCons = new LinkedHashMap<>();

    private void notifyInputListeners(int what, int id) {
        Object global = ReflectionHelpers.callStaticMethod(android.hardware.input.InputManagerGlobal.class, "getInstance");
        ReflectionHelpers.callInstanceMethod(global, "sendMessageToInputDeviceListenersLocked",
            ReflectionHelpers.ClassParameter.from(int.class, what), ReflectionHelpers.ClassParameter.from(int.class, id));
    }

    /** A Joy-Con connects: side L (product 0x2006) or R (0x2007), its parts, and Android tells its listeners. */
    public void joyAdd(int id, String side, String descriptor, String name, boolean imu, float battery, int motors) {
        android.view.InputDevice device = org.robolectric.shadows.InputDeviceBuilder.newBuilder().setId(id).setName(name)
            .setVendorId(0x057E).setProductId("L".equals(side) ? 0x2006 : 0x2007).setDescriptor(descriptor).setExternal(true)
            .setSources(android.view.InputDevice.SOURCE_GAMEPAD | android.view.InputDevice.SOURCE_JOYSTICK).setHasVibrator(motors > 0)
            .addMotionRange(android.view.MotionEvent.AXIS_X, android.view.InputDevice.SOURCE_JOYSTICK, -1, 1, 0, 0, 0)
            .addMotionRange(android.view.MotionEvent.AXIS_Y, android.view.InputDevice.SOURCE_JOYSTICK, -1, 1, 0, 0, 0)
            .build();
        shadows.JoyConParts.declare(activity, id, imu, battery, motors);
        shadowOf((android.hardware.input.InputManager) activity.getSystemService(android.content.Context.INPUT_SERVICE)).addInputDevice(device);
        boolean known = joyCons.containsKey(id);
        joyCons.put(id, device);
        notifyInputListeners(known ? 3 : 1, id);
    }

    /** A Joy-Con disconnects. */
    public void joyRemove(int id) {
        shadowOf((android.hardware.input.InputManager) activity.getSystemService(android.content.Context.INPUT_SERVICE)).removeInputDevice(id);
        joyCons.remove(id);
        notifyInputListeners(2, id);
        shadows.JoyConParts.forget(id);
    }

    /** A Joy-Con's accelerometer reports a sample. */
    public void joyImu(int id, float[] values, long timestampNs) {
        shadows.JoyConParts.of(id).sensors.deliver(values, timestampNs);
    }

    /** A Joy-Con button goes down or up (repeat counts auto-repeats; action may be ACTION_MULTIPLE). */
    public boolean joyKey(int id, int action, int keyCode, int scanCode, int repeat) {
        long now = android.os.SystemClock.uptimeMillis();
        android.view.KeyEvent event = new android.view.KeyEvent(now, now, action, keyCode, repeat, 0, id, scanCode, 0, android.view.InputDevice.SOURCE_GAMEPAD);
        shadowOf(event).setDevice(android.view.InputDevice.getDevice(id));
        return activity.dispatchKeyEvent(event);
    }

    /** A Joy-Con's stick moves: x, y on the axes given. */
    public boolean joyStick(int id, int xAxis, int yAxis, float x, float y) {
        android.view.MotionEvent.PointerProperties properties = new android.view.MotionEvent.PointerProperties();
        properties.id = 0;
        properties.toolType = android.view.MotionEvent.TOOL_TYPE_UNKNOWN;
        android.view.MotionEvent.PointerCoords coords = new android.view.MotionEvent.PointerCoords();
        coords.setAxisValue(xAxis, x);
        coords.setAxisValue(yAxis, y);
        long now = android.os.SystemClock.uptimeMillis();
        android.view.MotionEvent event = android.view.MotionEvent.obtain(now, now, android.view.MotionEvent.ACTION_MOVE, 1,
            new android.view.MotionEvent.PointerProperties[]{properties}, new android.view.MotionEvent.PointerCoords[]{coords},
            0, 0, 1f, 1f, id, 0, android.view.InputDevice.SOURCE_JOYSTICK, 0);
        shadowOf(event).setDevice(android.view.InputDevice.getDevice(id));
        return activity.dispatchGenericMotionEvent(event);
    }

    /** The phone's vibrator: with or without amplitude control. */
    public void vibratorAmplitude(boolean amplitude) {
        android.os.Vibrator vibrator = (android.os.Vibrator) activity.getSystemService(android.content.Context.VIBRATOR_SERVICE);
        shadowOf(vibrator).setHasAmplitudeControl(amplitude);
    }

    private static void addSensor(SensorManager sensors, int type, String name, float range, int minDelayUs) {
        Sensor sensor = ShadowSensor.newInstance(type);
        shadowOf(sensor).setName(name);
        shadowOf(sensor).setMaximumRange(range);
        shadowOf(sensor).setMinDelay(minDelayUs);
        ReflectionHelpers.setField(sensor, "mVendor", "Host");
        shadowOf(sensors).addSensor(sensor);
    }

    private synchronized void record(String kind, String channel, String method, Object value, String line) {
        messages.add(new Message(kind, channel, method, value));
        out.accept(line);
    }

    /** The last message of that kind on that channel (and method, unless null). */
    public synchronized Message last(String kind, String channel, String method) {
        for (int i = messages.size() - 1; i >= 0; i--) {
            Message m = messages.get(i);
            if (m.kind.equals(kind) && m.channel.equals(channel) && (method == null || method.equals(m.method))) return m;
        }
        return null;
    }

    private Object handler(String channel) {
        return ((DartExecutor) activity.getFlutterEngine().getDartExecutor()).handlers.get(channel);
    }

    public void call(String channel, String method, Object args) {
        Object handler = handler(channel);
        MethodChannel.Result result = new MethodChannel.Result() {
            @Override public void success(Object value) { record("result", channel, method, value, "result " + channel + " " + method + " " + Json.encode(value)); }

            @Override public void error(String code, String message, Object details) { record("error", channel, method, code + " " + message, "error " + channel + " " + method + " " + code + " " + message); }

            @Override public void notImplemented() { record("notImplemented", channel, method, null, "notImplemented " + channel + " " + method); }
        };
        if (handler instanceof MethodChannel.MethodCallHandler) ((MethodChannel.MethodCallHandler) handler).onMethodCall(new MethodCall(method, args), result);
        else result.notImplemented();
    }

    public void listen(String channel) {
        Object handler = handler(channel);
        if (!(handler instanceof EventChannel.StreamHandler)) { out.accept("error " + channel + " listen no_stream null"); return; }
        ((EventChannel.StreamHandler) handler).onListen(null, new EventChannel.EventSink() {
            @Override public void success(Object event) { record("event", channel, null, event, "event " + channel + " " + Json.encode(event)); }

            @Override public void error(String code, String message, Object details) { record("error", channel, null, code, "error " + channel + " " + code + " " + message); }

            @Override public void endOfStream() { out.accept("end " + channel); }
        });
    }

    public void cancel(String channel) {
        Object handler = handler(channel);
        if (handler instanceof EventChannel.StreamHandler) ((EventChannel.StreamHandler) handler).onCancel(null);
    }

    /** Runs what is due on the phone's threads and then on the main thread, until nothing is left. */
    public void idle() {
        Looper main = Looper.getMainLooper();
        for (int round = 0; round < 3; round++) {
            for (Looper looper : ShadowLooper.getAllLoopers()) {
                if (looper == main || !looper.getThread().isAlive()) continue;
                try { shadowOf(looper).idle(); } catch (RuntimeException ignored) { }
            }
            shadowOf(main).idle();
            SoundPool pool = ReflectionHelpers.getField(activity, "soundPool");
            if (pool != null) ((ShadowAssetSoundPool) Shadow.extract(pool)).finishLoads();
        }
    }

    /** A WAV's length in ms from its RIFF header (fmt byte rate, data size), or null when it is none. */
    static Integer wavDurationMs(java.nio.channels.FileChannel file, long start) {
        try {
            java.nio.ByteBuffer header = java.nio.ByteBuffer.allocate(12).order(java.nio.ByteOrder.LITTLE_ENDIAN);
            file.read(header, start);
            if (header.getInt(0) != 0x46464952 || header.getInt(8) != 0x45564157) return null;
            long at = start + 12;
            int byteRate = 0;
            java.nio.ByteBuffer chunk = java.nio.ByteBuffer.allocate(20).order(java.nio.ByteOrder.LITTLE_ENDIAN);
            while (true) {
                chunk.clear();
                if (file.read(chunk, at) < 8) return null;
                int id = chunk.getInt(0), size = chunk.getInt(4);
                if (id == 0x20746d66) byteRate = chunk.getInt(16);
                if (id == 0x61746164) return byteRate <= 0 ? null : (int) (size * 1000L / byteRate);
                at += 8 + size + (size & 1);
            }
        } catch (Exception e) {
            return null;
        }
    }

    static Integer wavDurationMs(java.io.FileDescriptor fd, long offset) {
        return wavDurationMs(new java.io.FileInputStream(fd).getChannel(), offset);
    }

    static Integer wavDurationMs(String path) {
        try (java.nio.channels.FileChannel file = java.nio.channels.FileChannel.open(java.nio.file.Paths.get(path))) {
            return wavDurationMs(file, 0);
        } catch (Exception e) {
            return null;
        }
    }

    /** Lets ms pass on the device clock and in real time (for the network), in 10 ms steps. */
    public void waitMs(long ms) throws InterruptedException {
        for (long passed = 0; passed < ms; passed += 10) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(Math.min(10, ms - passed)));
            idle();
        }
    }

    public void pause() {
        if (resumed) controller.pause();
        resumed = false;
    }

    public void resume() {
        if (!resumed) controller.resume();
        resumed = true;
    }

    public void destroy() {
        pause();
        controller.stop().destroy();
    }

    /** What the device saw since the last show: vibrations, started screens, window, locks, sounds. */
    public void show() {
        for (VibrationEffect effect : ShadowRecordingVibrator.takeEffects()) out.accept("show vibration " + Json.encode(describe(effect)));
        for (int id : joyCons.keySet()) {
            shadows.JoyConParts parts = shadows.JoyConParts.of(id);
            if (parts == null) continue;
            for (Map<Integer, VibrationEffect> vibration : parts.motors.takeVibrations()) {
                Map<String, Object> seen = new LinkedHashMap<>();
                seen.put("id", id);
                for (Map.Entry<Integer, VibrationEffect> motor : vibration.entrySet()) seen.put("motor" + motor.getKey(), describe(motor.getValue()));
                out.accept("show joyVibration " + Json.encode(seen));
            }
            int joyCancels = parts.motors.takeCancels();
            if (joyCancels > 0) out.accept("show joyVibrationCancel " + id + " " + joyCancels);
        }
        int cancels = ShadowRecordingVibrator.takeCancels();
        if (cancels > 0) out.accept("show vibrationCancel " + cancels);
        for (Intent intent; (intent = shadowOf(activity.getApplication()).getNextStartedActivity()) != null; ) {
            Map<String, Object> seen = new LinkedHashMap<>();
            seen.put("action", intent.getAction());
            Intent inner = intent.getParcelableExtra(Intent.EXTRA_INTENT, Intent.class);
            if (inner != null) {
                seen.put("inner", inner.getAction());
                seen.put("subject", inner.getStringExtra(Intent.EXTRA_SUBJECT));
                seen.put("text", inner.getStringExtra(Intent.EXTRA_TEXT));
            }
            out.accept("show intent " + Json.encode(seen));
        }
        WindowManager.LayoutParams attributes = activity.getWindow().getAttributes();
        Map<String, Object> window = new LinkedHashMap<>();
        window.put("brightness", attributes.screenBrightness);
        window.put("keepScreenOn", (attributes.flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0);
        out.accept("show window " + Json.encode(window));
        Map<String, Object> locks = new LinkedHashMap<>();
        android.net.wifi.WifiManager.WifiLock wifi = ReflectionHelpers.getField(activity, "wifiLock");
        locks.put("wifi", wifi != null && wifi.isHeld());
        locks.put("multicast", activity.getMulticastLock() != null && activity.getMulticastLock().isHeld());
        out.accept("show locks " + Json.encode(locks));
        for (MediaPlayer player : new ArrayList<>(activity.mediaPlayers)) {
            out.accept("show player " + Json.encode(describe(player)));
        }
        SoundPool pool = ReflectionHelpers.getField(activity, "soundPool");
        if (pool != null) for (int sampleId : ((ShadowAssetSoundPool) Shadow.extract(pool)).takePlayed()) out.accept("show pool " + sampleId);
        if (activity.getMediaPlayer() != null) out.accept("show preview " + Json.encode(describe(activity.getMediaPlayer())));
        long lost = madePlayers.stream().filter(p -> !activity.mediaPlayers.contains(p) && p != activity.getMediaPlayer()
            && shadowOf(p).getState() != ShadowMediaPlayer.State.END).count();
        if (lost > 0) out.accept("show lostPlayers " + lost);
    }

    static Map<String, Object> describe(MediaPlayer player) {
        Map<String, Object> seen = new LinkedHashMap<>();
        seen.put("source", shadowOf(player).getDataSource() == null ? null : ReflectionHelpers.getField(shadowOf(player).getDataSource(), "dataSource"));
        seen.put("state", String.valueOf(shadowOf(player).getState()));
        seen.put("durationMs", shadowOf(player).getMediaInfo() == null ? null : shadowOf(player).getMediaInfo().duration);
        return seen;
    }

    /** A vibration as timings and 0..255 amplitudes (-1 the default one), or a predefined effect id. */
    public static Map<String, Object> describe(VibrationEffect effect) {
        Map<String, Object> seen = new LinkedHashMap<>();
        List<Long> timings = new ArrayList<>();
        List<Integer> amplitudes = new ArrayList<>();
        for (VibrationEffectSegment segment : ((VibrationEffect.Composed) effect).getSegments()) {
            if (segment instanceof PrebakedSegment) {
                seen.put("predefined", ((PrebakedSegment) segment).getEffectId());
            } else if (segment instanceof StepSegment) {
                float amplitude = ((StepSegment) segment).getAmplitude();
                timings.add(segment.getDuration());
                amplitudes.add(amplitude < 0 ? -1 : Math.round(amplitude * 255));
            }
        }
        if (!timings.isEmpty()) {
            seen.put("timings", timings);
            seen.put("amplitudes", amplitudes);
        }
        return seen;
    }
}
