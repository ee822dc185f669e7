// Compile-only stand-in for an accessibility locale span of the Flutter engine, named by HapticsController.
package io.flutter.view;

public class LocaleEntry extends SpanEntry {
    public String locale;
}
