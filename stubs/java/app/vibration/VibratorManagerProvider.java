// Compile-only stand-in for a library service provider, named by HapticsController.getInstance.
package app.vibration;

public final class VibratorManagerProvider {
    public final android.content.Context context;
    public final settings.Config config;
    public VibratorManagerProvider(android.content.Context context, settings.Config config) { this.context = context; this.config = config; }
}
