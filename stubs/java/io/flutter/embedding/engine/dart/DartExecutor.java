// Stand-in for Flutter's DartExecutor: the BinaryMessenger keeps each channel's handler by channel
// name, where the Dart stand-in (examples/) finds it.
package io.flutter.embedding.engine.dart;

import java.util.HashMap;
import java.util.Map;

import io.flutter.plugin.common.BinaryMessenger;

public class DartExecutor implements BinaryMessenger {
    /** Channel name to its MethodChannel.MethodCallHandler or EventChannel.StreamHandler. */
    public final Map<String, Object> handlers = new HashMap<>();

    @Override
    public void setHandler(String channel, Object handler) {
        if (handler == null) handlers.remove(channel); else handlers.put(channel, handler);
    }
}
