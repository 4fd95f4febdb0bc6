/*
 * Checks that MessageCache with room for 10 returns the same String instance for equal bytes,
 * evicts the least recently used entry when an eleventh arrives, and returns new instances after
 * clear.
 */
package com.valvotro.player.core.util;

import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;

import org.junit.Test;

public class MessageCacheTest {
    @Test
    public void keepsTheTenLeastRecentlyUsedStrings() {
        MessageCache cache = new MessageCache(10);
        String first = cache.obtainString("m0".getBytes());
        assertSame(first, cache.obtainString("m0".getBytes()));
        String second = cache.obtainString("m1".getBytes());
        // After this loop m0 to m9 fill all ten places.
        for (int i = 2; i < 10; i++) {
            cache.obtainString(("m" + i).getBytes());
        }
        // Touching m0 leaves m1 the eldest: the eleventh string evicts m1 and keeps m0.
        cache.obtainString("m0".getBytes());
        cache.obtainString("m10".getBytes());
        assertSame(first, cache.obtainString("m0".getBytes()));
        assertNotSame(second, cache.obtainString("m1".getBytes()));
        cache.clear();
        assertNotSame(first, cache.obtainString("m0".getBytes()));
    }
}
