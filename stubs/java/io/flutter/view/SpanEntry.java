// Compile-only stand-in for an accessibility span of the Flutter engine, named by HapticsController.
package io.flutter.view;

public class SpanEntry {
    public enum Type { SPELLOUT, LOCALE }
    public Type type;
    public int start;
    public int end;
}
