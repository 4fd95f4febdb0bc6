package com.valvotro.moses2.support;

import com.valvotro.moses2.MosesContext;

/**
 * Told by Moses2.init when the context exists (on the caller's thread) and when initialization
 * has finished (on the Moses-Main thread).
 */
public interface MosesCallback {
    void onMosesContextCreated(MosesContext mosesContext, boolean master);

    void onMosesInitialized(MosesContext mosesContext, boolean master);
}
