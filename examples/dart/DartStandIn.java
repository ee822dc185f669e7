package dart;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.RobolectricTestRunner;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;

/**
 * The program's start: plays the Dart side of the app. Boots MainActivity under Robolectric and
 * reads one JSON object per line on stdin (see README), printing every reply and event.
 */
@RunWith(RobolectricTestRunner.class)
public class DartStandIn {
    public static void main(String[] args) {
        Result result = JUnitCore.runClasses(DartStandIn.class);
        for (Failure failure : result.getFailures()) System.err.println(failure.getTrace());
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void session() throws Exception {
        PrintStream stdout = new PrintStream(System.out, true, StandardCharsets.UTF_8);
        Host host = new Host(line -> { synchronized (stdout) { stdout.println(line); } });
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        for (String line; (line = in.readLine()) != null; ) {
            if (line.isBlank()) continue;
            try {
                run(host, new JSONObject(line));
            } catch (Exception e) {
                stdout.println("bad " + line + " " + e);
            }
            host.idle();
        }
    }

    static void run(Host host, JSONObject line) throws Exception {
        if (line.has("call")) {
            Object args = Json.decode(line.opt("args"));
            if (args instanceof java.util.Map && ((java.util.Map<?, ?>) args).containsKey("bytesFromFile")) {
                args = Files.readAllBytes(Paths.get((String) ((java.util.Map<?, ?>) args).get("bytesFromFile")));
            }
            host.call(line.getString("call"), line.has("method") ? line.getString("method") : null, args);
        } else if (line.has("listen")) {
            host.listen(line.getString("listen"));
        } else if (line.has("cancel")) {
            host.cancel(line.getString("cancel"));
        } else {
            switch (line.getString("host")) {
                case "wait" -> host.waitMs(line.getLong("ms"));
                case "pause" -> host.pause();
                case "resume" -> host.resume();
                case "destroy" -> host.destroy();
                case "show" -> host.show();
                case "sensor" -> {
                    org.json.JSONArray values = line.getJSONArray("values");
                    float[] floats = new float[values.length()];
                    for (int i = 0; i < floats.length; i++) floats[i] = (float) values.getDouble(i);
                    host.sensorEvent(line.getInt("type"), floats, line.getLong("ns"), line.optInt("accuracy", 3));
                }
                case "camera" -> host.camera(line.isNull("folder") ? null : line.getString("folder"));
                case "permission" -> host.answerPermission(line.getBoolean("grant"));
                case "joyAdd" -> host.joyAdd(line.getInt("id"), line.optString("side", "L"), line.optString("descriptor", "joycon-" + line.getInt("id")),
                    line.optString("name", "Joy-Con"), line.optBoolean("imu", true), (float) line.optDouble("battery", -1), line.optInt("motors", 2));
                case "joyRemove" -> host.joyRemove(line.getInt("id"));
                case "joyImu" -> {
                    org.json.JSONArray values = line.getJSONArray("values");
                    host.joyImu(line.getInt("id"), new float[]{(float) values.getDouble(0), (float) values.getDouble(1), (float) values.getDouble(2)}, line.getLong("ns"));
                }
                case "joyKey" -> host.joyKey(line.getInt("id"), line.optBoolean("down", true) ? android.view.KeyEvent.ACTION_DOWN : android.view.KeyEvent.ACTION_UP,
                    line.getInt("code"), line.optInt("scan", 0), line.optInt("repeat", 0));
                case "joyStick" -> host.joyStick(line.getInt("id"), line.optBoolean("rightAxes", false) ? android.view.MotionEvent.AXIS_RX : android.view.MotionEvent.AXIS_X,
                    line.optBoolean("rightAxes", false) ? android.view.MotionEvent.AXIS_RY : android.view.MotionEvent.AXIS_Y, (float) line.getDouble("x"), (float) line.getDouble("y"));
                case "vibrator" -> host.vibratorAmplitude(line.getBoolean("amplitude"));
                default -> throw new IllegalArgumentException("unknown host action");
            }
        }
    }
}
