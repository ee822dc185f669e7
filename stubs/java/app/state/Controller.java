// Compile-only stand-in for a library state controller, named by VibrationCallback.
package app.state;

public class Controller {
    public Owner owner;
    public static class Owner { public Object scope; }
}
