/*
 * Checks the jd/native settings round trip: a JSON string saved with saveSettings comes back
 * unchanged from loadSettings, and a Host with nothing saved answers "{}".
 */
package local.nintendo.jd_native_controller;

import static org.junit.Assert.assertEquals;

import dart.Host;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
    @Test
    public void savedSettingsComeBack() {
        Host host = new Host(line -> {});
        // The settings travel as a raw JSON string, not a map.
        host.call("jd/native", "saveSettings", "{\"volume\":3}");
        host.call("jd/native", "loadSettings", null);
        assertEquals("{\"volume\":3}", host.last("result", "jd/native", "loadSettings").value);
    }

    @Test
    public void freshStartHasEmptySettings() {
        Host host = new Host(line -> {});
        host.call("jd/native", "loadSettings", null);
        assertEquals("{}", host.last("result", "jd/native", "loadSettings").value);
    }
}
