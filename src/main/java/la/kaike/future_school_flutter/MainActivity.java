package la.kaike.future_school_flutter;

import io.flutter.embedding.android.FlutterActivity;
import io.flutter.embedding.engine.FlutterEngine;
import la.kaike.future_school_flutter.platform.PlayerPlugin;

/**
 * The app's only screen: the Flutter UI, with the native video player plugged into its engine.
 */
public class MainActivity extends FlutterActivity {
    @Override
    public void configureFlutterEngine(FlutterEngine flutterEngine) {
        super.configureFlutterEngine(flutterEngine);
        flutterEngine.getPlugins().add(new PlayerPlugin());
    }
}
