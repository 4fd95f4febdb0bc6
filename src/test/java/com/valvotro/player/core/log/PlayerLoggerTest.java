/*
 * Checks that PlayerLogger.Companion passes each message, with its level number and tag, to every
 * registered logger, and which levels are enabled. The capturing logger is added to the shared
 * static list and removed in finally, so it does not leak into other tests.
 */
package com.valvotro.player.core.log;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;

public class PlayerLoggerTest {
    @Test
    @SuppressWarnings("unchecked")
    public void companionPassesMessagesByLevelToItsLoggers() {
        List<String> lines = new ArrayList<>();
        PlayerLogger logger = new PlayerLogger() {
            public void log(int level, String tag, String msg, Throwable cause) {
                // Each call becomes a line of level, tag, message, and the cause's message when
                // there is one.
                lines.add(level + " " + tag + " " + msg + (cause != null ? " " + cause.getMessage() : ""));
            }
        };
        PlayerLogger.getLoggers().add(logger);
        try {
            // The expected lines show that a null tag arrives as "player" and that the levels run
            // 2, 3, 4, 5 for assert, debug, info and error.
            PlayerLogger.Companion.assertMessage(null, "a");
            PlayerLogger.Companion.debugMessage("exo", "d");
            PlayerLogger.Companion.infoMessage("exo", "i");
            PlayerLogger.Companion.errorMessage("exo", "e", new RuntimeException("x"));
            assertEquals(Arrays.asList("2 player a", "3 exo d", "4 exo i", "5 exo e x"), lines);
            // Output starts at debug (3).
            assertFalse(PlayerLogger.Companion.isLevelEnabled(2));
            assertTrue(PlayerLogger.Companion.isLevelEnabled(3));
        } finally {
            PlayerLogger.getLoggers().remove(logger);
        }
    }
}
