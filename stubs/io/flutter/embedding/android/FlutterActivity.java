/*
 * Stand-in for the Flutter embedding (io.flutter.*, not served here): a plain in-process host.
 * An activity hosting one FlutterEngine: onCreate creates the engine and calls
 * configureFlutterEngine (where the app adds its plugins); onDestroy destroys the engine.
 */
package io.flutter.embedding.android;

import android.app.Activity;
import android.os.Bundle;

import io.flutter.embedding.engine.FlutterEngine;

public class FlutterActivity extends Activity {
    private FlutterEngine flutterEngine;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        flutterEngine = new FlutterEngine(this);
        configureFlutterEngine(flutterEngine);
    }

    /** Called once the engine exists; subclasses add their plugins here. */
    public void configureFlutterEngine(FlutterEngine flutterEngine) {
    }

    /** The engine, from onCreate to onDestroy (public here so a host can play the Dart side). */
    public FlutterEngine getFlutterEngine() {
        return flutterEngine;
    }

    @Override
    protected void onDestroy() {
        if (flutterEngine != null) {
            flutterEngine.destroy();
            flutterEngine = null;
        }
        super.onDestroy();
    }
}
