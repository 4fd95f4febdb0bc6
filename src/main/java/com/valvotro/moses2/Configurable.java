package com.valvotro.moses2;

/**
 * A part that takes its settings from the MosesConfig, again after every change.
 */
public interface Configurable {
    void onApplyConfig(MosesConfig config);
}
