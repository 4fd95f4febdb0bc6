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
    public void companionPassesMessagesByLevelToEachLogger() {
        List<String> lines = new ArrayList<>();
        PlayerLogger logger = new PlayerLogger() {
            @Override
            public void log(int level, String tag, String msg, Throwable cause) {
                lines.add(level + " " + tag + " " + msg + (cause != null ? " " + cause.getMessage() : ""));
            }
        };
        PlayerLogger.getLoggers().add(logger);
        try {
            PlayerLogger.Companion companion = PlayerLogger.Companion;
            companion.assertMessage(null, "a");
            companion.debugMessage("exo", "d");
            companion.infoMessage("exo", "i");
            companion.errorMessage("exo", "e", new RuntimeException("boom"));
            assertEquals(Arrays.asList("2 player a", "3 exo d", "4 exo i", "5 exo e boom"), lines);
            // Output starts at debug: assert messages are below it.
            assertFalse(companion.isLevelEnabled(2));
            assertTrue(companion.isLevelEnabled(3));
        } finally {
            PlayerLogger.getLoggers().remove(logger);
        }
    }
}
