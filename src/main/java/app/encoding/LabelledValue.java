/*
 * Declares a value getter and a labelling method for subclasses; formatLabelled("size", 3) returns
 * "size value: 3".
 */
package app.encoding;

import functions.Mapper;

public abstract class LabelledValue {
    public static String formatLabelled(String label, Object value) {
        return label + " value: " + value;
    }

    public abstract Object getValue();

    public abstract LabelledValue withLabel(String label, Mapper mapper);
}
