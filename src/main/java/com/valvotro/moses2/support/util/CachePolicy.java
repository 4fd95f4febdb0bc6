package com.valvotro.moses2.support.util;

/**
 * How long a cached result counts as fresh.
 *
 * @property expire age in ms (by server time) below which a cached result is fresh
 */
public final class CachePolicy {
    private final long expire;

    public static final Companion Companion = new Companion();

    public static final class Companion {
        /**
         * A cached result never expires.
         */
        private final CachePolicy ALWAYS = new CachePolicy(Long.MAX_VALUE);

        private Companion() {
        }

        public final CachePolicy getALWAYS() {
            return ALWAYS;
        }
    }

    public CachePolicy(long expire) {
        this.expire = expire;
    }

    public final long getExpire() {
        return this.expire;
    }
}
