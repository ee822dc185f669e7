// Compile-only stand-in for a library signal, named by VibrationCallback.
package app.state;

public class Signal {
}
