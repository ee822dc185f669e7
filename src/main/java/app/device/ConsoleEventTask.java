/*
 * Turns two kinds of requests into work run later as a Runnable: rumble waveforms for a device,
 * and console events forwarded as maps to the activity's secondary sink. For rumble, the task
 * filters and validates the points, buckets them per millisecond, drops requests that are blocked,
 * silent or too close to what is already playing, merges short or similar steps into segments, and
 * plays them on the phone vibrator (deviceId -1) or on an input device's vibrators. The per-device
 * RumbleState, also written by ScheduleResetTask, carries counters, the blocking time, the end
 * time and the last amplitudes between calls.
 */
package app.device;

import app.welrolix.WelroLixController;

import android.os.Build;
import android.os.CombinedVibration;
import android.os.SystemClock;
import android.os.Vibrator;
import android.os.VibratorManager;
import android.util.Log;
import android.view.InputDevice;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import util.Strings;

import local.nintendo.jd_native_controller.MainActivity;

public final class ConsoleEventTask implements Runnable {
    /**
     * 1 selects the rumble branch, which is the switch's default so any value but 0 lands there; 0
     * selects the console event branch.
     */
    public final int mode;
    public final Object target;
    /**
     * For rumble this is the input device id, with -1 meaning the phone vibrator; the console
     * constructor stores its category id here.
     */
    public final int deviceId;
    /**
     * Holds the side filter ("L", "R" or anything else) for rumble, or the event name for console
     * events.
     */
    public final String eventName;
    public final Serializable payload;

    /**
     * Rumble constructor; each point is a map read by the keys side, offsetUs, lowAmplitude and
     * highAmplitude.
     */
    public ConsoleEventTask(WelroLixController controller, int deviceId, String eventName, ArrayList<Map<String, Object>> points) {
        mode = 1;
        this.target = controller;
        this.deviceId = deviceId;
        this.eventName = eventName;
        this.payload = points;
    }

    /**
     * Console constructor; value is the event's parameter, and categoryId travels in the deviceId
     * field.
     */
    public ConsoleEventTask(MainActivity activity, String eventName, String value, int categoryId) {
        mode = 0;
        this.target = activity;
        this.eventName = eventName;
        this.payload = value;
        this.deviceId = categoryId;
    }

    @Override
    public final void run() {
        switch (mode) {
            default -> {
                WelroLixController controller = (WelroLixController) target;
                int deviceId = this.deviceId;
                String side = eventName;
                ArrayList<Map<String, Object>> points = (ArrayList<Map<String, Object>>) payload;
                RumbleState state = controller.getRumbleState(deviceId);
                // Counted for every request, including the ones dropped further down.
                state.requestCount++;
                List batch;
                // For "L" or "R", keep the points that x2.g_2.a matches against the side; if none
                // are kept, the full list is used instead.
                if (side.equals("L") || side.equals("R")) {
                    ArrayList<Map<String, Object>> sameSide = new ArrayList<>();
                    for (Map<String, Object> point : points) {
                        if (x2.g_2.a(point.get("side"), side))
                            sameSide.add(point);
                    }
                    batch = sameSide;
                } else
                    batch = k2.s_2.c;
                if (batch.isEmpty())
                    batch = points;

                // TreeMap keeps the buckets in ascending time order, which the per-segment
                // duration calculation below depends on.
                TreeMap<Long, int[]> merged = new TreeMap<>();
                j2.f_2[] pairs = new j2.f_2[0];
                k2.v_2.g(merged, pairs);
                for (Map<String, Object> point : (List<Map<String, Object>>) batch) {
                    Double offsetUs = WelroLixController.toDouble(point.get("offsetUs"));
                    // Each while(true) runs once and only serves as an exit: a point missing any
                    // of the three numbers, with an offset outside 0 to 1,000,000 microseconds, or
                    // with a negative amplitude is skipped without affecting the others.
                    while (true) {
                        if (offsetUs != null) {
                            double offset = offsetUs;
                            Double lowUs = WelroLixController.toDouble(point.get("lowAmplitude"));
                            while (true) {
                                if (lowUs != null) {
                                    double low = lowUs;
                                    Double highUs = WelroLixController.toDouble(point.get("highAmplitude"));
                                    if (highUs != null) {
                                        double high = highUs;
                                        if (offset < 0L || offset > 1000000L || low < 0.0 || high < 0.0)
                                            break;
                                        // Points are grouped per millisecond, keeping the strongest amplitudes.
                                        long quantized = (long) (offset / 1000);
                                        int[] maxima = merged.get(quantized);
                                        if (maxima == null) {
                                            maxima = new int[]{0, 0};
                                            merged.put(quantized, maxima);
                                        }

                                        int[] slot = maxima;
                                        slot[0] = Math.max(slot[0], WelroLixController.toAmplitude(low));
                                        slot[1] = Math.max(slot[1], WelroLixController.toAmplitude(high));
                                    }
                                }
                                break;
                            }
                        }
                        break;
                    }
                }

                // No valid point survived, so the request changes nothing beyond requestCount.
                if (merged.isEmpty())
                    return;

                ArrayList<RumblePoint> orderedPoints = new ArrayList<>(merged.size());
                for (Map.Entry<Long, int[]> entry : merged.entrySet()) {
                    Long offsetMs = entry.getKey();
                    int[] slot = entry.getValue();
                    orderedPoints.add(new RumblePoint(offsetMs, slot[0], slot[1]));
                }

                boolean hasAudiblePoint = false;
                for (RumblePoint rumblePoint : orderedPoints) {
                    if (rumblePoint.lowAmplitude != 0 || rumblePoint.highAmplitude != 0) {
                        hasAudiblePoint = true;
                        break;
                    }
                }

                // A batch of all-zero amplitudes acts as a stop: onRumbleEnded is called only if
                // the previous effect is still running, then the end time and last amplitudes are
                // reset to 0.
                if (!hasAudiblePoint)
                {
                    if (state.endTime > SystemClock.uptimeMillis())
                            controller.onRumbleEnded(deviceId);
                    state.endTime = 0L;
                    state.lastLowAmplitude = 0;
                    state.lastHighAmplitude = 0;
                    return;
                }

                long now = SystemClock.uptimeMillis();
                // notBeforeTime is set by ScheduleResetTask; until it passes, each rumble request
                // for this device is dropped.
                if (now < state.notBeforeTime)
                    return;

                // True when each point's low and high both differ by less than 10 from the last
                // played amplitudes; with last 100/50, a point 109/41 counts as close but 110/50
                // does not.
                boolean closeToLast;
                closeness: {
                    if (!orderedPoints.isEmpty()) {
                        boolean allClose = true;
                        for (RumblePoint point : orderedPoints) {
                            if (Math.abs(point.lowAmplitude - state.lastLowAmplitude) < 10 && Math.abs(point.highAmplitude - state.lastHighAmplitude) < 10)
                                continue;

                            allClose = false;
                            break;
                        }

                        if (allClose) {
                            closeToLast = true;
                            break closeness;
                        }
                    }

                    closeToLast = false;
                }
                // A near-identical request is skipped only while the current effect still has more
                // than 25 ms to run, so a steady stream is played again once playback nears its
                // end.
                if (closeToLast && state.endTime - now > 25L)
                    return;

                // Consecutive points that are very short or of similar strength form one segment.
                ArrayList<Long> timings = new ArrayList<>();
                ArrayList<Integer> lows = new ArrayList<>();
                ArrayList<Integer> highs = new ArrayList<>();
                int pointCount = orderedPoints.size();
                // Each point lasts until the next bucket and the last one always gets 60 ms;
                // offsets 0, 3 and 20 give durations 3, 17 and 60.
                for (int index = 0; index < pointCount; index++) {
                    long duration;
                    if (index < orderedPoints.size() - 1)
                        duration = orderedPoints.get(index + 1).offsetMs - orderedPoints.get(index).offsetMs;
                    else
                        duration = 60L;
                    long segment = Math.max(1L, duration);
                    RumblePoint current = orderedPoints.get(index);
                    // A point joins the final segment when a segment exists and either the timing
                    // value read via k2.k_2.t is under 6 ms or both amplitudes are within 10 of
                    // the values read from lows and highs; joining adds its duration and keeps the
                    // larger amplitudes.
                    boolean merge = !timings.isEmpty() && (((Number) k2.k_2.t(timings)).longValue() < 6L || Math.abs(((Number) k2.k_2.t(lows)).intValue() - current.lowAmplitude) < 10 && Math.abs(((Number) k2.k_2.t(highs)).intValue() - current.highAmplitude) < 10);
                    if (merge) {
                        timings.set(timings.size() - 1, ((Number) k2.k_2.t(timings)).longValue() + duration);
                        lows.set(lows.size() - 1, Math.max(((Number) k2.k_2.t(lows)).intValue(), current.lowAmplitude));
                        highs.set(highs.size() - 1, Math.max(((Number) k2.k_2.t(highs)).intValue(), current.highAmplitude));
                    } else {
                        timings.add(segment);
                        lows.add(current.lowAmplitude);
                        highs.add(current.highAmplitude);
                    }
                }

                // Any failure below is reported and returns early, leaving playCount, endTime and
                // the last amplitudes untouched.
                if (deviceId == -1) {
                    // Waveform effects on the phone vibrator need API 26 or later; older versions
                    // drop the request without reporting.
                    if (Build.VERSION.SDK_INT < 26)
                        return;
                    Vibrator vibrator = controller.getVibrator();
                    if (vibrator == null)
                        return;
                    else {
                        try {
                            // The phone path plays one value per segment, the larger of its low
                            // and high amplitude.
                            int lastIndex = lows.size() - 1;
                            A2.a_2 order = new A2.c_2(0, lastIndex, 1);
                            ArrayList<Integer> merged1 = new ArrayList<>(k2.m_2.h(order));
                            Iterator iterator = order.iterator();
                            while (((A2.b_2) iterator).e) {
                                int index = ((A2.b_2) iterator).nextInt();
                                merged1.add(Math.max(lows.get(index), highs.get(index)));
                            }

                            vibrator.vibrate(WelroLixController.buildEffect(timings, merged1, vibrator.hasAmplitudeControl()));
                        } catch (Exception error) {
                            controller.reportError(-1, error);
                            return;
                        }
                    }
                } else {
                    // InputDevice.getVibratorManager needs API 31; an unknown device id also drops
                    // the request without reporting.
                    if (Build.VERSION.SDK_INT < 31)
                        return;
                    InputDevice dev = InputDevice.getDevice(deviceId);
                    if (dev == null)
                        return;
                    else {
                        try {
                            VibratorManager manager = dev.getVibratorManager();
                            int[] vibrators = manager.getVibratorIds();
                            if (vibrators.length == 0) {
                                controller.reportError(deviceId, new IllegalStateException("el Joy-Con no expone motores a Android"));
                                return;
                            }
                            CombinedVibration combinedVibration;
                            // With two or more motors, low amplitudes drive the first vibrator id
                            // and high amplitudes the second, and a motor gets an effect only if
                            // at least one of its segment values is above 0.
                            if (vibrators.length >= 2) {
                                CombinedVibration.ParallelCombination combination = CombinedVibration.startParallel();
                                boolean hasLeft = false;
                                boolean hasRight = false;
                                for (int left : lows)
                                    if (left > 0) {
                                        hasLeft = true;
                                        break;
                                    }
                                for (int right : highs)
                                    if (right > 0) {
                                        hasRight = true;
                                        break;
                                    }
                                if (hasLeft) {
                                    int left = vibrators[0];
                                    VibrationSurfaceUtil.addVibratorEffect(combination, left, WelroLixController.buildEffect(timings,
                                            lows, manager.getVibrator(left).hasAmplitudeControl()));
                                }

                                if (hasRight) {
                                    int right = vibrators[1];
                                    VibrationSurfaceUtil.addVibratorEffect(combination, right, WelroLixController.buildEffect(timings,
                                            highs, manager.getVibrator(right).hasAmplitudeControl()));
                                }

                                combinedVibration = combination.combine();
                            } else {
                                // A single motor receives the larger of low and high per segment,
                                // as on the phone.
                                int lastIndex = lows.size() - 1;
                                A2.a_2 order = new A2.c_2(0, lastIndex, 1);
                                ArrayList<Integer> merged1 = new ArrayList<>(k2.m_2.h(order));
                                for (Iterator iterator = order.iterator(); ((A2.b_2) iterator).e; ) {
                                    int index = ((A2.b_2) iterator).nextInt();
                                    merged1.add(Math.max(lows.get(index), highs.get(index)));
                                }

                                int preferred = vibrators[0];
                                combinedVibration = CombinedVibration.createParallel(WelroLixController.buildEffect(timings,
                                        merged1, manager.getVibrator(preferred).hasAmplitudeControl()));
                            }

                            manager.vibrate(combinedVibration);

                        } catch (Exception error) {
                            controller.reportError(deviceId, error);
                            return;
                        }
                    }
                }

                state.playCount++;
                // endTime becomes now plus the sum of all segment durations; segments of 3, 17 and
                // 60 ms started at 1,000 give 1,080.
                long totalDuration = 0L;
                int callTotal = timings.size();
                for (int i = 0; i < callTotal; i++) {
                    totalDuration += timings.get(i);
                }
                state.endTime = now + totalDuration;
                state.lastLowAmplitude = ((Number) k2.k_2.t(lows)).intValue();
                state.lastHighAmplitude = ((Number) k2.k_2.t(highs)).intValue();
                // Logs only on the first successful playback for this device.
                if (state.playCount == 1L)
                    Log.i("JDRumble", "flujo de rumble activo en " + (deviceId == -1 ? "teléfono" : Strings.labelFor(deviceId, "Joy-Con ")));
            }
            // Console events are sent only when secondarySink is set; otherwise they are dropped.
            case 0 -> {
                MainActivity activity = (MainActivity) target;
                String eventName = this.eventName;
                String name = (String) payload;
                int deviceId = this.deviceId;
                c2.g_2 sink = activity.secondarySink;
                if (sink != null) {
                    // On a handshake or setup reply, the player name is the text before the index
                    // of "/" returned by D2.h_2.d, replaced by a default when empty, and the state
                    // reports connected with navigation on and scoring off.
                    if (D2.h_2.g(eventName, "Connect_HandshakeOKFromServerAs", false) || eventName.equals("Reply_SetupPhone")) {
                        String playerName = name;
                        if (D2.h_2.b(name, "/")) {
                            int index = D2.h_2.d(name, "/", 0, false);
                            if (index != -1) {
                                String prefix = name.substring(0, index);

                                playerName = prefix;
                            }
                        }

                        j2.f_2 pair = new j2.f_2("type", "state");
                        Boolean connected = Boolean.TRUE;
                        j2.f_2 pair1 = new j2.f_2("connected", connected);
                        if (playerName.length() <= 0)
                            playerName = "Jugador";

                        sink.a(k2.v_2.e(new j2.f_2[]{pair, pair1, new j2.f_2("player", playerName), new j2.f_2("navigation", connected), new j2.f_2("scoring", Boolean.FALSE)}));
                    } else if (eventName.equals("Request_EnableNavigation")) {
                        j2.f_2 pair2 = new j2.f_2("type", "state");
                        Object connected = Boolean.TRUE;
                        j2.f_2 pair3 = new j2.f_2("connected", connected);
                        // The navigation flag is the negation of x2.g_2.a(name, "false").
                        Object navigation = !x2.g_2.a(name, "false");

                        sink.a(k2.v_2.e(new j2.f_2[]{pair2, pair3, new j2.f_2("navigation", navigation)}));
                    } else if (!eventName.equals("Request_EnableScoring") && !eventName.equals("Reply_EnableScoring")) {
                        if (!eventName.equals("Request_DisableScoring") && !eventName.equals("Reply_DisableScoring")) {
                            if (!eventName.equals("Connect_DeviceConnectionRefusal") && !eventName.equals("Connect_PlayerRemovalFromFullGroup")) {
                                j2.f_2 pair4 = new j2.f_2("type", "console_cmd");
                                j2.f_2 pair5 = new j2.f_2("category", deviceId);
                                Object parameter = name;
                                j2.f_2 pair6 = new j2.f_2("name", eventName);
                                j2.f_2 pair7 = new j2.f_2("parameter", parameter);

                                sink.a(k2.v_2.e(new j2.f_2[]{pair4, pair5, pair6, pair7}));
                            } else
                                sink.a(k2.v_2.e(new j2.f_2[]{new j2.f_2("type", "disconnect"), new j2.f_2("reason", Strings.concat("La consola rechazó la conexión (", eventName, ")"))}));
                        } else
                            sink.a(k2.v_2.e(new j2.f_2[]{new j2.f_2("type", "state"), new j2.f_2("connected", Boolean.TRUE), new j2.f_2("scoring", Boolean.FALSE)}));
                    } else
                        sink.a(k2.v_2.e(new j2.f_2[]{new j2.f_2("type", "state"), new j2.f_2("connected", Boolean.TRUE), new j2.f_2("navigation", Boolean.TRUE), new j2.f_2("scoring", Boolean.TRUE)}));
                }
            }
        }
    }
}
