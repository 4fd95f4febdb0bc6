package com.valvotro.moses2.support.util;

import com.valvotro.moses2.MosesContext;

import java.io.File;

/**
 * Where Moses keeps its cache files.
 */
public final class CacheProvider {
    private static final String CACHE_DIR = "moses";

    private CacheProvider() {
    }

    /**
     * The "moses" folder in the app's cache folder, made if missing; null when it cannot be made.
     */
    public static File getDir(MosesContext mosesContext) {
        File dir = new File(mosesContext.getContext().getCacheDir(), CACHE_DIR);
        if (!dir.isDirectory() && !dir.mkdirs()) {
            return null;
        }
        return dir;
    }
}
