package com.valvotro.moses2;

import android.os.Parcelable;

import java.io.Serializable;

/**
 * Key-value config read by every part of Moses. The typed getters without a default give null
 * when the key is missing; listeners hear of every change.
 */
public interface MosesConfig {

    boolean contains(String key);

    Object get(String key);

    Boolean getBoolean(String key);

    boolean getBoolean(String key, boolean defaultValue);

    boolean[] getBooleanArray(String key);

    Integer getInt(String key);

    int getInt(String key, int defaultValue);

    int[] getIntArray(String key);

    Long getLong(String key);

    long getLong(String key, long defaultValue);

    long[] getLongArray(String key);

    Parcelable getParcelable(String key);

    Parcelable[] getParcelableArray(String key);

    Serializable getSerializable(String key);

    String getString(String key);

    String getString(String key, String defaultValue);

    String[] getStringArray(String key);

    void addChangeListener(ChangeListener listener);

    void removeChangeListener(ChangeListener listener);

    interface ChangeListener {
        void onMosesConfigChanged(MosesConfig config);
    }
}
