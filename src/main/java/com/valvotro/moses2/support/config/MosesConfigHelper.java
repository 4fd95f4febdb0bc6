/*
 * Offers a chained setter interface over the config held by a MosesContext. Each named setter
 * pairs one key from ConfigNamesKt with its value and calls setConfig. setConfig fetches the
 * context's config on every call and picks the MutableMosesConfig put method that matches the
 * value's runtime type. Every setter returns this, so calls can be chained.
 */
package com.valvotro.moses2.support.config;

import android.os.Parcelable;

import com.valvotro.moses2.MosesConfig;
import com.valvotro.moses2.MosesContext;

import java.io.Serializable;

public final class MosesConfigHelper {


    /**
     * setConfig reads the config from this context on each call rather than caching it, so it
     * always writes to whatever config the context holds at that moment.
     */
    private final MosesContext mosesContext;

    public MosesConfigHelper(MosesContext mosesContext) {
        this.mosesContext = mosesContext;
    }

    public final MosesConfigHelper setChannel(String channel) {
        setConfig(ConfigNamesKt.CONF_CHANNEL, channel);
        return this;
    }

    /**
     * Writes to the config of the given context. If that config is not a
     * MutableMosesConfig, the value is dropped without an error.
     */
    public final MosesConfigHelper setConfig(String key, Object value) {
        MosesConfig config = mosesContext.getConfig();
        MutableMosesConfig mutableConfig = config instanceof MutableMosesConfig ? (MutableMosesConfig) config : null;
        if (mutableConfig != null) {
            // Order matters: Boolean, Integer, Long and String are all Serializable, so they must
            // be tested before the Serializable branch. Types not listed by name, such as Short,
            // Float or float[], do fall through to putSerializable.
            if (value instanceof Boolean) {
                mutableConfig.putBoolean(key, (Boolean) value);
            } else if (value instanceof boolean[]) {
                mutableConfig.putBooleanArray(key, (boolean[]) value);
            } else if (value instanceof Integer) {
                mutableConfig.putInt(key, ((Number) value).intValue());
            } else if (value instanceof int[]) {
                mutableConfig.putIntArray(key, (int[]) value);
            } else if (value instanceof Long) {
                mutableConfig.putLong(key, ((Number) value).longValue());
            } else if (value instanceof long[]) {
                mutableConfig.putLongArray(key, (long[]) value);
            } else if (value instanceof String) {
                mutableConfig.putString(key, (String) value);
            } else if (value instanceof Parcelable) {
                mutableConfig.putParcelable(key, (Parcelable) value);
            } else if (value instanceof Serializable && !(value instanceof Object[])) {
                mutableConfig.putSerializable(key, (Serializable) value);
            } else if (value instanceof Object[]) {
                int length = ((Object[]) value).length;
                // The array's element type is judged from its first element, so an empty array
                // cannot be classified.
                if (length <= 0) {
                    throw new IllegalArgumentException("Unsupported empty array");
                }
                // Only element 0 is inspected: {"a", "b"} goes to putStringArray. The cast then
                // needs the array's runtime type to be String[] or Parcelable[], not merely its
                // elements.
                Object o = ((Object[]) value)[0];
                if (o instanceof String) {
                    mutableConfig.putStringArray(key, (String[]) value);
                } else {
                    if (o instanceof Parcelable) {
                        mutableConfig.putParcelableArray(key, (Parcelable[]) value);
                    } else {
                        // A null first element is reported as "null".
                        throw new IllegalArgumentException("Unsupported array type: " + (((Object[]) value)[0] != null ? ((Object[]) value)[0].getClass() : null));
                    }
                }
            } else {
                // Reached only by null or by an object that is neither Parcelable, Serializable
                // nor an array; for null, getClass itself throws NullPointerException.
                throw new IllegalArgumentException("Unsupported value type: " + value.getClass());
            }
        }
        return this;
    }

    public final MosesConfigHelper setDebug(boolean debug) {
        // The boolean is boxed to Boolean, so it takes the putBoolean branch.
        setConfig(ConfigNamesKt.CONF_DEBUG, debug);
        return this;
    }

    public final MosesConfigHelper setEnabled(boolean enabled) {
        setConfig(ConfigNamesKt.CONF_ENABLED, enabled);
        return this;
    }

    public final MosesConfigHelper setProductName(String productName) {
        setConfig(ConfigNamesKt.CONF_PRODUCT_NAME, productName);
        return this;
    }

    public final MosesConfigHelper setRemoteConfigUrl(String configUrl) {
        setConfig(ConfigNamesKt.CONF_REMOTE_CONFIG_URL, configUrl);
        return this;
    }

    public final MosesConfigHelper setReportUrl(String reportUrl) {
        setConfig(ConfigNamesKt.CONF_REPORT_URL, reportUrl);
        return this;
    }


}
