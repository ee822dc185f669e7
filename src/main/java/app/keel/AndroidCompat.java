/*
 * Static one-line wrappers around Android platform calls: finding or building a high-importance
 * notification channel under one fixed id, the sRGB color space, camera output configurations, a
 * short vibration, locale language ranges and marking a view for autofill. The class holds no
 * state and no method depends on another, so call order does not matter.
 */
package app.keel;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.graphics.ColorSpace;
import android.hardware.camera2.params.OutputConfiguration;
import android.os.VibrationEffect;
import android.util.Size;

import java.util.Locale;

import android.view.View;

/**
 * Wrappers de compatibilidad con la API de Android.
 */
@SuppressWarnings({"unused", "SpellCheckingInspection"})
public abstract class AndroidCompat {

    // Uses the same id string as createChannel, so it finds the channel built there once that
    // channel is registered.
    public static NotificationChannel findChannel(NotificationManager manager) {
        return manager.getNotificationChannel("com.google.android.gms.availability");
    }

    public static NotificationChannel createChannel(String text) {
        // The channel is only constructed here and must still be registered with a
        // NotificationManager.
        return new NotificationChannel("com.google.android.gms.availability", text, NotificationManager.IMPORTANCE_HIGH);
    }

    public static ColorSpace getSrgbColorSpace() {
        return ColorSpace.get(ColorSpace.Named.SRGB);
    }

    public static OutputConfiguration createOutputConfiguration(Size size, Class<?> klass) {
        return new OutputConfiguration(size, klass);
    }

    public static VibrationEffect createShortVibration() {
        // One shot of 25 ms at the device's default strength.
        return VibrationEffect.createOneShot(25L, VibrationEffect.DEFAULT_AMPLITUDE);
    }

    public static Locale.LanguageRange createLanguageRange(String tag) {
        return new Locale.LanguageRange(tag);
    }

    public static void doNothing() {}

    public static void enableAutofill(View view) {
        // The value 1 is View.IMPORTANT_FOR_AUTOFILL_YES.
        view.setImportantForAutofill(1);
    }
}
