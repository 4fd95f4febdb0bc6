/*
 * Keeps all values in one Android Bundle created by the constructor and reads them back with loose
 * typing. The single-value getters for boolean, int, long and String go through get(). Each
 * accepts either the exact boxed type or a String it converts, and returns null when neither
 * applies. Every getter that takes a default calls its nullable twin and uses the default only
 * when that returns null. The array, Parcelable and Serializable getters read the Bundle directly.
 * The same Bundle is exposed through getBundle$moses_support_release and wrapped by
 * obtainParcelableMosesConfig.
 */
package com.valvotro.moses2.support.config;

import android.os.Bundle;
import android.os.Parcelable;

import kotlin.text.StringsKt;

import java.io.Serializable;

public abstract class BaseMosesConfig extends AbstractMosesConfig implements ParcelableMosesConfigSupport {

    /**
     * The one store behind every getter; the field is final, so the Bundle handed out and the one
     * read here stay the same object.
     */
    private final Bundle bundle;

    public BaseMosesConfig() {
        bundle = new Bundle();
    }

    @Override
    public boolean contains(String key) {
        return bundle.containsKey(key);
    }

    @Override
    public Object get(String key) {
        return bundle.get(key);
    }

    @Override
    public Boolean getBoolean(String key) {
        Object value = get(key);
        if (value instanceof Boolean) {
            return (Boolean) value;
        } else {
            if (value instanceof String) {
                // parseBoolean gives true only for "true" in any letter case; any other text, such
                // as "yes" or "1", gives false rather than null, so the default is not used then.
                return Boolean.parseBoolean((String) value);
            }
        }
        // Reached for a missing key or an unsupported type, such as an Integer 1 stored for a
        // boolean key.
        return null;
    }

    @Override
    public boolean getBoolean(String key, boolean defaultValue) {
        Boolean value = getBoolean(key);
        if (value == null) {
            value = defaultValue;
        }
        return value;
    }

    @Override
    public boolean[] getBooleanArray(String key) {
        return bundle.getBooleanArray(key);
    }

    public final Bundle getBundle$moses_support_release() {
        return bundle;
    }

    @Override
    public int getInt(String key, int defaultValue) {
        Integer value = getInt(key);
        if (value == null) {
            value = defaultValue;
        }
        return value;
    }

    @Override
    public Integer getInt(String key) {
        Object value = get(key);
        if (value instanceof Integer) {
            return (Integer) value;
        } else {
            if (value instanceof String) {
                // "42" becomes 42, but "4x" or an out-of-range "3000000000" becomes null, so
                // getInt(key, default) falls back to the default.
                return StringsKt.toIntOrNull((String) value);
            }
        }
        return null;
    }

    @Override
    public int[] getIntArray(String key) {
        return bundle.getIntArray(key);
    }

    @Override
    public long getLong(String key, long defaultValue) {
        Long value = getLong(key);
        if (value == null) {
            value = defaultValue;
        }
        return value;
    }

    @Override
    public Long getLong(String key) {
        Object value = get(key);
        // Only a stored Long matches; an Integer stored under the key is not widened and the
        // result is null.
        if (value instanceof Long) {
            return (Long) value;
        } else {
            if (value instanceof String) {
                return StringsKt.toLongOrNull((String) value);
            }
        }
        return null;
    }

    @Override
    public long[] getLongArray(String key) {
        return bundle.getLongArray(key);
    }

    @Override
    public Parcelable getParcelable(String key) {
        return bundle.getParcelable(key);
    }

    @Override
    public Parcelable[] getParcelableArray(String key) {
        return bundle.getParcelableArray(key);
    }

    @Override
    public Serializable getSerializable(String key) {
        return bundle.getSerializable(key);
    }

    @Override
    public String getString(String key) {
        Object value = get(key);
        if (value instanceof String) {
            value = (String) value;
        } else {
            // Any other non-null value is turned into text with toString, so a stored Integer 5
            // reads as "5"; only a missing key or a null value gives null.
            value = value != null ? value.toString() : null;
        }
        return (String) value;
    }

    @Override
    public String getString(String key, String defaultValue) {
        String value = getString(key);
        if (value == null) {
            value = defaultValue;
        }
        return value;
    }

    @Override
    public String[] getStringArray(String key) {
        return bundle.getStringArray(key);
    }

    @Override
    public ParcelableMosesConfig obtainParcelableMosesConfig() {
        // Wraps this instance's Bundle, not a fresh one.
        return new ParcelableMosesConfig(bundle);
    }
}
