// Stand-in for Flutter's FlutterEngine: it only owns the DartExecutor that channels are bound to.
package io.flutter.embedding.engine;

import android.content.Context;

import io.flutter.embedding.engine.dart.DartExecutor;

public class FlutterEngine {
    private final DartExecutor dartExecutor = new DartExecutor();

    public FlutterEngine(Context context) {}

    public DartExecutor getDartExecutor() { return dartExecutor; }
}
