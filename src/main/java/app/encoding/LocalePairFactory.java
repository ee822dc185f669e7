/*
 * Pairs the constant "sprd" with the given value, both lower-cased under Locale.US so the device
 * language cannot change them.
 */
package app.encoding;

import java.util.Locale;

import devices.LocalePair;

public abstract class LocalePairFactory {
    public static LocalePair localePair(String value) {
        Locale locale = Locale.US;
        String firstPart = "sprd".toLowerCase(locale);
        value = value.toLowerCase(locale);
        return new LocalePair(firstPart, value);
    }
}
