// Test-scope Robolectric shadow for InputDevice: Robolectric gives an input device no sensors,
// battery or motors, so the device's parts come from JoyConParts (what the host declared).
package shadows;

import android.hardware.BatteryState;
import android.hardware.SensorManager;
import android.os.VibratorManager;
import android.view.InputDevice;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowInputDevice;

@Implements(InputDevice.class)
public class ShadowJoyConInputDevice extends ShadowInputDevice {
    @RealObject private InputDevice device;

    private JoyConParts parts() {
        JoyConParts parts = JoyConParts.of(device.getId());
        if (parts == null) throw new UnsupportedOperationException("input device " + device.getId() + " has no declared parts");
        return parts;
    }

    @Implementation(minSdk = 31)
    protected SensorManager getSensorManager() { return parts().sensors; }

    @Implementation(minSdk = 31)
    protected BatteryState getBatteryState() { return parts().battery; }

    @Implementation(minSdk = 31)
    protected VibratorManager getVibratorManager() { return parts().motors; }
}
