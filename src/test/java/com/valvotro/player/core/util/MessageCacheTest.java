package com.valvotro.player.core.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;

import java.nio.charset.StandardCharsets;

import org.junit.Test;

public class MessageCacheTest {
    private static byte[] bytes(String text) {
        return text.getBytes(StandardCharsets.UTF_8);
    }

    @Test
    public void keepsTheTenLeastRecentlyUsedStrings() {
        MessageCache cache = new MessageCache(10);
        String first = cache.obtainString(bytes("m0"));
        assertEquals("m0", first);
        assertSame(first, cache.obtainString(bytes("m0")));
        String second = cache.obtainString(bytes("m1"));
        for (int i = 2; i < 10; i++) {
            cache.obtainString(bytes("m" + i));
        }
        // Touching m0 makes m1 the eldest, so the eleventh string evicts m1 and keeps m0.
        cache.obtainString(bytes("m0"));
        cache.obtainString(bytes("m10"));
        assertSame(first, cache.obtainString(bytes("m0")));
        assertNotSame(second, cache.obtainString(bytes("m1")));

        cache.clear();
        assertNotSame(first, cache.obtainString(bytes("m0")));
    }
}
