// Compile-only stand-in for a GL renderer's input format, named by JoyChannelHandler.
package S;

public enum f_2 {
    DEFAULT, YUV
}
