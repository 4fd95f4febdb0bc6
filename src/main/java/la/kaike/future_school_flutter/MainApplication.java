package la.kaike.future_school_flutter;

import android.app.Application;

import la.kaike.future_school_flutter.moses.MosesInitializer;

/**
 * The app's process start: analytics begin before any screen shows.
 */
public class MainApplication extends Application {
    @Override
    public void onCreate() {
        super.onCreate();
        MosesInitializer.INSTANCE.init(this);
    }
}
