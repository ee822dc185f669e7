/*
 * Lists three delivery modes, each paired with a fixed integer code from 0 to 2.
 */
package app.delivery;

public enum DeliveryMode {
    NO_DUPLICATES(0),
    NORMAL(1),
    UNRESTRICTED(2);

    private final int intValue;

    DeliveryMode(int intValue) {
        this.intValue = intValue;
    }
}
