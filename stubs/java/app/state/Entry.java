// Compile-only stand-in for a library state entry, named by VibrationCallback.
package app.state;

public class Entry {
}
