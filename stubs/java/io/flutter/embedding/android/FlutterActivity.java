// Stand-in for Flutter's FlutterActivity (Flutter is not served by any registry): an Activity that
// is a LifecycleOwner, builds a FlutterEngine in onCreate and hands it to configureFlutterEngine.
package io.flutter.embedding.android;

import android.app.Activity;
import android.os.Bundle;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.LifecycleOwner;

import io.flutter.embedding.engine.FlutterEngine;

public class FlutterActivity extends Activity implements LifecycleOwner {
    private FlutterEngine flutterEngine;
    private Lifecycle.State state = Lifecycle.State.INITIALIZED;

    /**
     * Added observers are ignored and get no events, unlike Flutter; with no onStart or onStop
     * override, state never returns to CREATED after a pause.
     */
    private final Lifecycle lifecycle = new Lifecycle() {
        @Override public void addObserver(LifecycleObserver observer) {}
        @Override public void removeObserver(LifecycleObserver observer) {}
        @Override public State getCurrentState() { return state; }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        state = Lifecycle.State.CREATED;
        flutterEngine = new FlutterEngine(this);
        configureFlutterEngine(flutterEngine);
    }

    public void configureFlutterEngine(FlutterEngine flutterEngine) {}

    public FlutterEngine getFlutterEngine() { return flutterEngine; }

    @Override protected void onResume() { super.onResume(); state = Lifecycle.State.RESUMED; }

    @Override protected void onPause() { state = Lifecycle.State.STARTED; super.onPause(); }

    @Override protected void onDestroy() { state = Lifecycle.State.DESTROYED; super.onDestroy(); }

    @Override public Lifecycle getLifecycle() { return lifecycle; }
}
