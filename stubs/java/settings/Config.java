// Compile-only stand-in for a library configuration, named by HapticsController.
package settings;

public final class Config {
}
