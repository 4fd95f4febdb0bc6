/*
 * Singleton that starts the Moses2 library with fixed start parameters and picks the AliLog2
 * log-config asset by an environment type stored in SharedPreferences. obtainEnvType reads the
 * stored value once and caches it; saveEnvType validates a new value, persists it, updates the
 * cache and reloads the tracker config. init must run first to set context: before it, preferences
 * are unavailable, the environment falls back to online and saveEnvType returns false.
 */
package la.kaike.future_school_flutter.moses;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;

import com.valvotro.moses2.MosesContext;
import com.valvotro.moses2.MosesLogger;
import com.valvotro.moses2.alilog2.AliLog2Tracker;
import com.valvotro.moses2.alilog2.conf.AliLog2Config;
import com.valvotro.moses2.support.LogcatLogger;
import com.valvotro.moses2.support.Moses2;
import com.valvotro.moses2.support.StartParams;

import java.io.InputStream;
import java.util.Arrays;

public final class MosesInitializer {
    public static final MosesInitializer INSTANCE = new MosesInitializer();
    private static final int ENV_SIT = 2;
    private static final int ENV_DEV = 3;
    private static final int ENV_ONLINE = 1;
    private static final String SP_NAME = "moses";
    private static final String SP_ENV_TYPE = "env_type";
    /**
     * Only these values are accepted by saveEnvType.
     */
    private final Integer[] SAFE_ENV_LIST = new Integer[]{ENV_ONLINE, ENV_SIT, ENV_DEV};
    /**
     * Null means the stored value has not been read yet.
     */
    private Integer nowEnvType = null;
    private Context context;

    private MosesInitializer() {
    }

    /**
     * Any value other than SIT or DEV, including online, maps to the default file.
     */
    private String getLogConfigFile() {
        switch (obtainEnvType()) {
            case ENV_SIT:
                return "logConfigs-sit.json";
            case ENV_DEV:
                return "logConfigs-dev.json";
            default:
                return "logConfigs.json";
        }
    }

    /**
     * Does nothing before init. If the asset cannot be opened or parsed, the tracker keeps its
     * current config.
     */
    private void reloadAliLog2Config() {
        if (context != null) {
            AliLog2Config config = null;
            try {
                String logFile = getLogConfigFile();
                MosesLogger.Companion.warn("logFile is " + logFile);
                AliLog2Config.Companion companion = AliLog2Config.Companion;
                Resources resources = context.getResources();
                InputStream stream = resources.getAssets().open(logFile);
                config = companion.parse(stream);
            } catch (Exception ignore) {
            }
            if (config != null) {
                AliLog2Tracker.Companion.reload(config);
            }
        }
    }

    private SharedPreferences obtainSp() {
        return context != null ? context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE) : null;
    }

    public int obtainEnvType() {
        if (nowEnvType != null) {
            return nowEnvType;
        }
        SharedPreferences preferences = obtainSp();
        // Falls back to ENV_ONLINE when the key is absent or there is no context. The fallback is
        // cached too, so later calls return it until saveEnvType changes the value.
        int envType = preferences != null ? preferences.getInt(SP_ENV_TYPE, ENV_ONLINE) : ENV_ONLINE;
        nowEnvType = envType;
        return envType;
    }

    /**
     * Parses the asset for the current environment. If parsing fails for any reason, the tracker
     * is not initialized.
     */
    void setupAlilog2Report(Application application, MosesContext mosesContext) {
        AliLog2Config config;
        try {
            AliLog2Config.Companion companion = AliLog2Config.Companion;
            InputStream stream =
                    application.getResources().getAssets().open(getLogConfigFile());
            config = companion.parse(stream);
        } catch (Exception ignore) {
            config = null;
        }
        if (config != null) {
            AliLog2Tracker.Companion.init(mosesContext, "YOUR_ACCESS_KEY_ID",
                    "YOUR_ACCESS_KEY_SECRET",
                    config, false);
        }
    }

    public void init(Application application) {
        // Set before Moses2.init so that environment lookups made during callbacks can reach the
        // preferences.
        this.context = application;
        StartParams params =
                new StartParams.Builder().productName("xhxwlx").appName("xhxwlx").debug(false)
                        .logLevel(MosesLogger.LEVEL_INFO)
                        .loggers(new LogcatLogger()).reportUrl("noop").build();
        Moses2.init(context, params, application.getPackageName(),
                new String[]{application.getPackageName()},
                new MosesInitCallback(application));

    }

    public boolean saveEnvType(int envType) {
        MosesLogger.Companion.warn("change env to " + envType);
        // Repeating an already-cached value returns false. When nothing is cached yet, the same
        // value is still written.
        if (nowEnvType != null && nowEnvType == envType) {
            return false;
        }
        // The int is boxed and compared by equals against the allowed list, so a value such as 4
        // is rejected.
        boolean contains = Arrays.asList(SAFE_ENV_LIST).contains(envType);
        if (contains) {
            SharedPreferences preferences = obtainSp();
            if (preferences != null) {
                // apply writes asynchronously, so the cache is updated here, letting obtainEnvType
                // return the new value at once.
                preferences.edit().putInt(SP_ENV_TYPE, envType).apply();
                nowEnvType = envType;
                reloadAliLog2Config();
                return true;
            }
        }
        return false;
    }
}
