// Compile-only stand-in for a library exception with a code, named by VibrationCallback.
package app.welrolix;

public class CodedException extends Exception {
    public int code;
}
