/*
 * Runnable that carries one of two jobs, chosen by kind. Kind 0 turns a console command name and
 * parameter into a map and pushes it to the activity's console event sink. Kind 1 turns a list of
 * rumble point maps into a vibration on the phone or on a game controller. Each constructor fixes
 * kind and packs its arguments into the shared target, payload, stringArg and intArg fields, and
 * run() casts them back according to kind. The rumble path reads and updates the per-device
 * RumbleState, whose cooldown RumbleDelayTask may set beforehand; that state decides whether a
 * request plays, is skipped or stops the current vibration.
 */
package app.keel;

import app.device.VibrationSurfaceUtil;

import kotlin.collections.CollectionsKt;
import kotlin.collections.IntIterator;
import kotlin.collections.MapsKt;

import android.os.Build;
import android.os.CombinedVibration;
import android.os.SystemClock;
import android.os.VibrationEffect;
import android.os.Vibrator;
import android.os.VibratorManager;
import android.util.Log;
import android.view.InputDevice;

import app.vibration.HapticsController;

import kotlin.Pair;

import io.flutter.plugin.common.EventChannel;

import kotlin.text.StringsKt;

import kotlin.jvm.internal.Intrinsics;

import kotlin.ranges.IntRange;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

import local.nintendo.jd_native_controller.MainActivity;

public final class BridgeTask implements Runnable {
    /**
     * 0 selects the console message job and 1 the rumble job; run() treats any value other than 0
     * as rumble.
     */
    public final int kind;

    public final Object target;
    /**
     * Holds the parameter String for kind 0 and the ArrayList of point maps for kind 1.
     */
    public final Serializable payload;
    public final String stringArg;
    /**
     * Holds the command category for kind 0 and the device id for kind 1, where -1 means the
     * phone's own vibrator.
     */
    public final int intArg;

    /**
     * Builds the rumble job (kind 1). Only a side of "L" or "R" filters the points; any other
     * value keeps all of them.
     */
    public BridgeTask(HapticsController haptics, int deviceId, String side, ArrayList points) {
        this.kind = 1;
        this.target = haptics;
        this.intArg = deviceId;
        this.stringArg = side;
        this.payload = points;
    }

    @Override
    public final void run() {
        switch (kind) {
            case 0: {
                MainActivity activity = (MainActivity) target;
                String name = stringArg;
                String parameter = (String) payload;
                int category = intArg;
                EventChannel.EventSink sink = activity.consoleSink;
                // Without a listener on the console stream the message is dropped, and nothing is
                // queued for later.
                if (sink == null) {
                    return;
                }

                // Handshake and setup replies report the connected state. The player name comes
                // from the parameter.
                if (StringsKt.startsWith(name, "Connect_HandshakeOKFromServerAs", false) || name.equals("Reply_SetupPhone")) {
                    String player = parameter;
                    // Se descarta todo lo que sigue a la primera barra del nombre del jugador.
                    if (StringsKt.contains(player, "/", false)) {
                        int slash = StringsKt.indexOf(player, "/", 0, false);
                        if (slash != -1) {
                            player = player.substring(0, slash);
                        }
                    }

                    Pair[] pairs = new Pair[5];
                    pairs[0] = new Pair("type", "state");
                    pairs[1] = new Pair("connected", Boolean.TRUE);
                    // A name that is empty after cutting at the slash, such as from the parameter
                    // "/x", falls back to "Jugador".
                    pairs[2] = new Pair("player", 0 < player.length() ? player : "Jugador");
                    pairs[3] = new Pair("navigation", Boolean.TRUE);
                    pairs[4] = new Pair("scoring", Boolean.FALSE);

                    sink.success(MapsKt.mapOf(pairs));

                    return;
                }
                if (name.equals("Request_EnableNavigation")) {
                    // Each state message carries only the keys it changes, so this one has no
                    // player or scoring entry.
                    Pair[] pairs2 = new Pair[3];
                    pairs2[0] = new Pair("type", "state");
                    pairs2[1] = new Pair("connected", Boolean.TRUE);
                    // Navigation is off only when the parameter is exactly "false". Null or any other
                    // text turns it on.
                    pairs2[2] = new Pair("navigation", !Intrinsics.areEqual(parameter, "false"));

                    sink.success(MapsKt.mapOf(pairs2));

                    return;
                }
                if (name.equals("Request_EnableScoring") || name.equals("Reply_EnableScoring")) {
                    Pair[] pairs3 = new Pair[4];
                    pairs3[0] = new Pair("type", "state");
                    Boolean bool = Boolean.TRUE;
                    pairs3[1] = new Pair("connected", bool);
                    pairs3[2] = new Pair("navigation", bool);
                    pairs3[3] = new Pair("scoring", bool);

                    sink.success(MapsKt.mapOf(pairs3));

                    return;
                }
                if (name.equals("Request_DisableScoring") || name.equals("Reply_DisableScoring")) {
                    Pair[] pairs4 = new Pair[3];
                    pairs4[0] = new Pair("type", "state");
                    pairs4[1] = new Pair("connected", Boolean.TRUE);
                    pairs4[2] = new Pair("scoring", Boolean.FALSE);

                    sink.success(MapsKt.mapOf(pairs4));

                    return;
                }
                // Anything not matched above, except refusal and removal, is forwarded as a
                // console command.
                if (!name.equals("Connect_DeviceConnectionRefusal") && !name.equals("Connect_PlayerRemovalFromFullGroup")) {
                    Pair[] pairs5 = new Pair[4];
                    pairs5[0] = new Pair("type", "console_cmd");
                    pairs5[1] = new Pair("category", category);
                    pairs5[2] = new Pair("name", name);
                    pairs5[3] = new Pair("parameter", parameter);

                    sink.success(MapsKt.mapOf(pairs5));

                    return;
                }
                // Refusal and removal both end up here and are sent as a disconnect whose reason
                // names the command.
                Pair[] pairs6 = new Pair[2];
                pairs6[0] = new Pair("type", "disconnect");
                pairs6[1] = new Pair("reason", "La consola rechazó la conexión (" + name + ")");

                sink.success(MapsKt.mapOf(pairs6));

                return;
            }
            // Rumble path; any kind other than 0 lands here.
            default: {
                HapticsController haptics = (HapticsController) target;
                int deviceId = intArg;
                String side = stringArg;
                ArrayList points = (ArrayList) payload;

                RumbleState state = haptics.getDeviceState(deviceId);
                // The request is counted before any filtering, so requests that are later dropped
                // still raise requestCount.
                state.requestCount++;

                List sidePoints;
                if (!side.equals("L") && !side.equals("R")) {
                    sidePoints = CollectionsKt.emptyList();
                } else {
                    sidePoints = new ArrayList();
                    for (Object record : points) {
                        Map recordMap = (Map) record;
                        if (Intrinsics.areEqual(recordMap.get("side"), side)) {
                            sidePoints.add(record);
                        }
                    }
                }

                // If the side filter leaves nothing, for example side "L" with no point tagged
                // "L", all points are used, so an unmatched side never silences a request.
                List selected = !sidePoints.isEmpty() ? sidePoints : points;

                // Agrupa los puntos por milisegundo, quedándose con la amplitud máxima de cada banda.
                TreeMap groups = new TreeMap();
                // A point is skipped when a field gives no number, when its offset lies outside 0
                // to 1,000,000 µs, or when an amplitude is negative.
                for (Map point : (List<Map>) selected) {
                    Double offsetValue = HapticsController.toDoubleOrNull(point.get("offsetUs"));
                    if (offsetValue != null) {
                        double deltaUs = offsetValue;
                        Double lowValue = HapticsController.toDoubleOrNull(point.get("lowAmplitude"));
                        if (lowValue != null) {
                            double rawLow = lowValue;
                            Double highValue = HapticsController.toDoubleOrNull(point.get("highAmplitude"));
                            if (highValue != null) {
                                double rawHigh = highValue;
                                if (deltaUs >= 0.0) {
                                    if (deltaUs <= 1000000.0) {
                                        if (rawLow >= 0.0) {
                                            if (rawHigh >= 0.0) {
                                                // Truncating division gives the millisecond bucket:
                                                // offsetUs 1500 and 1999 both fall into bucket 1.
                                                // The TreeMap keeps buckets in ascending order.
                                                long bucket = (long) (deltaUs / 1000.0);
                                                int[] amps = (int[]) groups.get(bucket);
                                                if (amps == null) {
                                                    amps = new int[]{0, 0};
                                                    groups.put(bucket, amps);
                                                }
                                                amps[0] = Math.max(amps[0], HapticsController.amplitudeFromLevel(rawLow));
                                                amps[1] = Math.max(amps[1], HapticsController.amplitudeFromLevel(rawHigh));
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
                // With no usable point at all, nothing happens, and the current vibration and the
                // state are left as they are.
                if (!groups.isEmpty()) {
                    ArrayList samples = new ArrayList();
                    for (Map.Entry entry : (Set<Map.Entry>) groups.entrySet()) {
                        long bucket = (Long) entry.getKey();
                        int[] amps = (int[]) entry.getValue();
                        samples.add(new RumbleSample(bucket, amps[0], amps[1]));
                    }
                    if (!samples.isEmpty()) {
                        // This loop only looks for the first sample with any amplitude. Once one
                        // is found, the whole sample list is played, including silent samples
                        // before it, and the method returns.
                        for (Object sample : samples) {
                            RumbleSample point = (RumbleSample) sample;
                            if (point.lowAmplitude != 0 || point.highAmplitude != 0) {
                                long uptime = SystemClock.uptimeMillis();
                                // A cooldown set by RumbleDelayTask drops every request until
                                // uptime reaches cooldownUntilMs.
                                if (uptime < state.cooldownUntilMs) {
                                    return;
                                }
                                boolean changed = false;
                                if (!samples.isEmpty()) {
                                    for (Object other : samples) {
                                        RumbleSample candidate = (RumbleSample) other;
                                        // A change is any sample whose low or high amplitude
                                        // differs by 10 or more from the last played segment.
                                        if (Math.abs(candidate.lowAmplitude - state.lastLow) >= 10
                                                || Math.abs(candidate.highAmplitude - state.lastHigh) >= 10) {
                                            changed = true;
                                            break;
                                        }
                                    }
                                }
                                // Sin cambios de amplitud no se reenvía mientras quede rumble en curso.
                                if (!changed && state.endTimeMs - uptime > 25) {
                                    return;
                                }
                                ArrayList durations = new ArrayList();
                                ArrayList lowChannel = new ArrayList();
                                ArrayList highChannel = new ArrayList();
                                int next = 0;
                                int count = samples.size();
                                while (next < count) {
                                    int current = next;
                                    next++;
                                    // Each sample lasts until the next sample's offset, and the
                                    // last one gets 60 ms. Samples at 0, 3 and 20 ms give 3, 17
                                    // and 60 ms.
                                    long duration = samples.size() > next ? ((RumbleSample) samples.get(next)).offsetMs - ((RumbleSample) samples.get(current)).offsetMs : 60;
                                    RumbleSample currentSample = (RumbleSample) samples.get(current);
                                    // Tramos muy cortos o con amplitud parecida se funden con el anterior.
                                    if (!durations.isEmpty()
                                            && (((Number) CollectionsKt.last(durations)).longValue() < 6
                                            || Math.abs(((Number) CollectionsKt.last(lowChannel)).intValue() - currentSample.lowAmplitude) < 10
                                            && Math.abs(((Number) CollectionsKt.last(highChannel)).intValue() - currentSample.highAmplitude) < 10)) {
                                        // Example: the first segment is 3 ms at low 100. The next
                                        // sample (17 ms, low 200) merges because 3 < 6, giving 20
                                        // ms at low 200. A third sample (60 ms, low 205, equal
                                        // high) merges because it is close in amplitude, giving 80
                                        // ms.
                                        durations.set(durations.size() - 1, ((Number) CollectionsKt.last(durations)).longValue() + duration);
                                        lowChannel.set(lowChannel.size() - 1, Math.max(((Number) CollectionsKt.last(lowChannel)).intValue(), currentSample.lowAmplitude));
                                        highChannel.set(highChannel.size() - 1, Math.max(((Number) CollectionsKt.last(highChannel)).intValue(), currentSample.highAmplitude));
                                    } else {
                                        durations.add(Math.max(1L, duration));
                                        lowChannel.add(currentSample.lowAmplitude);
                                        highChannel.add(currentSample.highAmplitude);
                                    }
                                }
                                CombinedVibration waveform;
                                // Device id -1 means the phone's vibrator, which needs API 26 for
                                // VibrationEffect. On older versions, or with no vibrator, the
                                // request is dropped and the state is not updated.
                                if (deviceId == -1) {
                                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
                                        return;
                                    }
                                    Vibrator vibrator = haptics.getVibrator();
                                    if (vibrator == null) {
                                        return;
                                    }
                                    try {
                                        int lastIndex = lowChannel.size() - 1;
                                        IntRange indices = new IntRange(0, lastIndex);
                                        ArrayList combined = new ArrayList(CollectionsKt.collectionSizeOrDefault(indices, 10));
                                        Iterator iterator = indices.iterator();
                                        while (((IntIterator) iterator).hasNext()) {
                                            int index = ((IntIterator) iterator).nextInt();
                                            int low = ((Number) lowChannel.get(index)).intValue();
                                            int high = ((Number) highChannel.get(index)).intValue();
                                            // A single vibrator gets the louder of the two bands
                                            // in each segment.
                                            combined.add(Math.max(low, high));
                                        }
                                        VibrationEffect effect = HapticsController.createWaveform(durations, combined, vibrator.hasAmplitudeControl());
                                        vibrator.vibrate(effect);
                                    } catch (Exception error) {
                                        // On failure the error is reported and the state stays as
                                        // it was, so the next request is compared against the
                                        // previous playback.
                                        haptics.reportRumbleError(-1, error);
                                        return;
                                    }
                                } else {
                                    // Controller vibration goes through the input device's
                                    // VibratorManager, which needs API 31. An unknown device id
                                    // drops the request.
                                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.S) {
                                        return;
                                    }
                                    InputDevice device = InputDevice.getDevice(deviceId);
                                    if (device == null) {
                                        return;
                                    }
                                    try {
                                        VibratorManager manager = device.getVibratorManager();
                                        int[] motors = manager.getVibratorIds();
                                        int motorCount = motors.length;
                                        if (motorCount == 0) {
                                            haptics.reportRumbleError(deviceId, new IllegalStateException("el Joy-Con no expone motores a Android"));
                                            return;
                                        }
                                        if (motorCount >= 2) {
                                            // Banda baja al primer motor y banda alta al segundo, solo si tienen amplitud.
                                            CombinedVibration.ParallelCombination combination = CombinedVibration.startParallel();
                                            boolean lowActive = false;
                                            for (Object level : lowChannel) {
                                                if (((Number) level).intValue() > 0) {
                                                    lowActive = true;
                                                    break;
                                                }
                                            }
                                            // A band whose levels are all 0 adds no effect for its
                                            // motor. Motors past the second are never used.
                                            if (lowActive) {
                                                VibrationSurfaceUtil.addVibratorEffect(combination, motors[0], HapticsController.createWaveform(durations, lowChannel, manager.getVibrator(motors[0]).hasAmplitudeControl()));
                                            }
                                            boolean highActive = false;
                                            for (Object level : highChannel) {
                                                if (((Number) level).intValue() > 0) {
                                                    highActive = true;
                                                    break;
                                                }
                                            }
                                            if (highActive) {
                                                VibrationSurfaceUtil.addVibratorEffect(combination, motors[1], HapticsController.createWaveform(durations, highChannel, manager.getVibrator(motors[1]).hasAmplitudeControl()));
                                            }
                                            waveform = combination.combine();
                                        } else {
                                            // With one motor, the bands are folded into one
                                            // channel by taking the max per segment, as on the
                                            // phone.
                                            int lastIndex = lowChannel.size() - 1;
                                            IntRange indices = new IntRange(0, lastIndex);
                                            ArrayList combined = new ArrayList(CollectionsKt.collectionSizeOrDefault(indices, 10));
                                            Iterator iterator = indices.iterator();
                                            while (((IntIterator) iterator).hasNext()) {
                                                int index = ((IntIterator) iterator).nextInt();
                                                int low = ((Number) lowChannel.get(index)).intValue();
                                                int high = ((Number) highChannel.get(index)).intValue();
                                                combined.add(Math.max(low, high));
                                            }
                                            VibrationEffect effect = HapticsController.createWaveform(durations, combined, manager.getVibrator(motors[0]).hasAmplitudeControl());
                                            waveform = CombinedVibration.createParallel(effect);
                                        }
                                        manager.vibrate(waveform);
                                    } catch (Exception error) {
                                        haptics.reportRumbleError(deviceId, error);
                                        return;
                                    }
                                }
                                // Only a vibrate call that did not throw reaches here.
                                state.playCount++;
                                long total = 0;
                                for (Object dur : durations) {
                                    total += ((Number) dur).longValue();
                                }
                                // endTimeMs is when this waveform finishes: uptime 10,000 with
                                // segments summing to 80 ms gives 10,080. The 25 ms skip test
                                // above compares against this value.
                                state.endTimeMs = uptime + total;
                                // The last segment's amplitudes become the reference for the next
                                // change test.
                                state.lastLow = ((Number) CollectionsKt.last(lowChannel)).intValue();
                                state.lastHigh = ((Number) CollectionsKt.last(highChannel)).intValue();
                                // This is logged once per device state, on its first playback.
                                if (state.playCount == 1) {
                                    Log.i("JDRumble", "flujo de rumble activo en " + (deviceId == -1 ? "teléfono" : "Joy-Con " + deviceId));
                                }
                                return;
                            }
                        }
                    }
                    // All samples are silent: the vibration is stopped only if one is still
                    // scheduled to run. The state is then cleared, so the next request is not held
                    // back by the 25 ms test.
                    if (state.endTimeMs > SystemClock.uptimeMillis()) {
                        haptics.cancelVibration(deviceId);
                    }
                    state.endTimeMs = 0;
                    state.lastLow = 0;
                    state.lastHigh = 0;
                }

                return;
            }
        }
    }

    /**
     * Builds the message job (kind 0), keeping the command name, parameter and category for run().
     */
    public BridgeTask(MainActivity activity, String name, String parameter, int category) {
        this.kind = 0;
        this.target = activity;
        this.stringArg = name;
        this.payload = parameter;
        this.intArg = category;
    }
}
