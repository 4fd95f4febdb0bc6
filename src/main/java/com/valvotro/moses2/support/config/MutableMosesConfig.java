/*
 * Adds typed writes and removal to MosesConfig; ConfigSource writes straight into its Bundle,
 * InternalConfigSource also notifies listeners after each write, and MosesConfigClient sends each
 * put to the master and throws on remove.
 */
package com.valvotro.moses2.support.config;

import android.os.Parcelable;

import com.valvotro.moses2.MosesConfig;

import java.io.Serializable;

/**
 * A MosesConfig that can be written to.
 */
public interface MutableMosesConfig extends MosesConfig {

    void putBoolean(String key, boolean value);

    void putBooleanArray(String key, boolean[] value);

    void putInt(String key, int value);

    void putIntArray(String key, int[] value);

    void putLong(String key, long value);

    void putLongArray(String key, long[] value);

    void putParcelable(String key, Parcelable value);

    void putParcelableArray(String key, Parcelable[] value);

    void putSerializable(String key, Serializable value);

    void putString(String key, String value);

    void putStringArray(String key, String[] value);

    void remove(String key);
}
