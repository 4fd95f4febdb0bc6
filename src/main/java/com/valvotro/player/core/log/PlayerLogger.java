package com.valvotro.player.core.log;

import kotlin.Metadata;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

import java.util.concurrent.CopyOnWriteArrayList;

/**
 * player日志
 */
@Metadata(mv = {1, 1, 15}, d1 = "\0*\n\u0002\u0018\u0002\n\u0002\u0010\0\n\u0002\b\u0002\n\u0002\u0010\u0002\n\0\n\u0002\u0010\u000e\n\u0002\b\u0004\n\u0002\u0010\u0003\n\u0002\b\u0003\n\u0002\u0010\b\n\u0002\b\u0004\b&\u0018\0 \u00122\u00020\u0001:\u0001\u0012B\u0005\u00a2\u0006\u0002\u0010\u0002J\u0018\u0010\u0003\u001a\u00020\u00042\b\u0010\u0005\u001a\u0004\u0018\u00010\u00062\u0006\u0010\u0007\u001a\u00020\u0006J\u0018\u0010\b\u001a\u00020\u00042\b\u0010\u0005\u001a\u0004\u0018\u00010\u00062\u0006\u0010\u0007\u001a\u00020\u0006J$\u0010\t\u001a\u00020\u00042\b\u0010\u0005\u001a\u0004\u0018\u00010\u00062\u0006\u0010\u0007\u001a\u00020\u00062\n\b\u0002\u0010\n\u001a\u0004\u0018\u00010\u000bJ\u0018\u0010\f\u001a\u00020\u00042\b\u0010\u0005\u001a\u0004\u0018\u00010\u00062\u0006\u0010\u0007\u001a\u00020\u0006J,\u0010\r\u001a\u00020\u00042\u0006\u0010\u000e\u001a\u00020\u000f2\u0006\u0010\u0005\u001a\u00020\u00062\u0006\u0010\u0007\u001a\u00020\u00062\n\b\u0002\u0010\n\u001a\u0004\u0018\u00010\u000bH&J\u0018\u0010\u0010\u001a\u00020\u00042\b\u0010\u0005\u001a\u0004\u0018\u00010\u00062\u0006\u0010\u0007\u001a\u00020\u0006J\u0018\u0010\u0011\u001a\u00020\u00042\b\u0010\u0005\u001a\u0004\u0018\u00010\u00062\u0006\u0010\u0007\u001a\u00020\u0006\u00a8\u0006\u0013", d2 = {"Lcom/valvotro/player/core/log/PlayerLogger;",
        "", "()V", "assert", "", "tag", "", "msg", "debug", "error", "cause", "", "info", "log", "level", "", "trace",
        "warn", "Companion", "kkl-player-core_release"})
public abstract class PlayerLogger {
    public static final Companion Companion = new Companion(null);
    private static volatile boolean enabled = true;
    private static volatile int outputLevel = 3;
    private static final CopyOnWriteArrayList<PlayerLogger> loggers = new CopyOnWriteArrayList<>();

    public static void log(PlayerLogger logger, int level, String tag, String msg, Throwable cause, int mask, Object marker) {
        if (marker != null) {
            throw new UnsupportedOperationException("Super calls with default arguments not supported in this target, function: log");
        }
        logger.log(level, tag, msg, (mask & 8) != 0 ? null : cause);
    }

    public static final boolean isEnabled() {
        return enabled;
    }

    public static final int getOutputLevel() {
        return outputLevel;
    }

    public static final CopyOnWriteArrayList<PlayerLogger> getLoggers() {
        return loggers;
    }

    public abstract void log(int level, String tag, String msg, Throwable cause);

    public final void assertMessage(String tag, String msg) {
        Intrinsics.checkParameterIsNotNull(msg, "msg");
        log(this, 2, tag == null ? "player" : tag, msg, null, 8, null);
    }

    public final void error(String tag, String msg, Throwable cause) {
        Intrinsics.checkParameterIsNotNull(msg, "msg");
        log(5, tag == null ? "player" : tag, msg, cause);
    }

    public final void debug(String tag, String msg) {
        Intrinsics.checkParameterIsNotNull(msg, "msg");
        log(this, 3, tag == null ? "player" : tag, msg, null, 8, null);
    }

    public final void info(String tag, String msg) {
        Intrinsics.checkParameterIsNotNull(msg, "msg");
        log(this, 4, tag == null ? "player" : tag, msg, null, 8, null);
    }

    @Metadata(mv = {1, 1, 15}, d1 = "\0D\n\u0002\u0018\u0002\n\u0002\u0010\0\n\u0002\b\u0002\n\u0002\u0010\u000e\n\0\n\u0002\u0010\b\n\u0002\b\u0006\n\u0002\u0010\u000b\n\0\n\u0002\u0018\u0002\n\u0002\u0018\u0002\n\u0002\b\u0002\n\u0002\u0010\u0002\n\u0002\b\u0003\n\u0002\u0018\u0002\n\u0002\b\u0007\n\u0002\u0010\u0003\n\u0002\b\u000f\b\u0086\u0003\u0018\u00002\u00020\u0001B\u0007\b\u0002\u00a2\u0006\u0002\u0010\u0002J\u000e\u0010\u0012\u001a\u00020\u00132\u0006\u0010\u0014\u001a\u00020\u0010J\u0017\u0010\u0015\u001a\u00020\u00132\f\u0010\u0016\u001a\b\u0012\u0004\u0012\u00020\u00040\u0017H\u0086\bJ\u000e\u0010\u0015\u001a\u00020\u00132\u0006\u0010\u0018\u001a\u00020\u0004J\u001f\u0010\u0015\u001a\u00020\u00132\u0006\u0010\u0019\u001a\u00020\u00042\f\u0010\u0016\u001a\b\u0012\u0004\u0012\u00020\u00040\u0017H\u0086\bJ\u0016\u0010\u0015\u001a\u00020\u00132\u0006\u0010\u0019\u001a\u00020\u00042\u0006\u0010\u0018\u001a\u00020\u0004J\u0018\u0010\u001a\u001a\u00020\u00132\b\u0010\u0019\u001a\u0004\u0018\u00010\u00042\u0006\u0010\u0018\u001a\u00020\u0004J\u0017\u0010\u001b\u001a\u00020\u00132\f\u0010\u0016\u001a\b\u0012\u0004\u0012\u00020\u00040\u0017H\u0086\bJ\u000e\u0010\u001b\u001a\u00020\u00132\u0006\u0010\u0018\u001a\u00020\u0004J\u001f\u0010\u001b\u001a\u00020\u00132\u0006\u0010\u0019\u001a\u00020\u00042\f\u0010\u0016\u001a\b\u0012\u0004\u0012\u00020\u00040\u0017H\u0086\bJ\u0016\u0010\u001b\u001a\u00020\u00132\u0006\u0010\u0019\u001a\u00020\u00042\u0006\u0010\u0018\u001a\u00020\u0004J\u0018\u0010\u001c\u001a\u00020\u00132\b\u0010\u0019\u001a\u0004\u0018\u00010\u00042\u0006\u0010\u0018\u001a\u00020\u0004J#\u0010\u001d\u001a\u00020\u00132\f\u0010\u0016\u001a\b\u0012\u0004\u0012\u00020\u00040\u00172\n\b\u0002\u0010\u001e\u001a\u0004\u0018\u00010\u001fH\u0086\bJ+\u0010\u001d\u001a\u00020\u00132\u0006\u0010\u0019\u001a\u00020\u00042\f\u0010\u0016\u001a\b\u0012\u0004\u0012\u00020\u00040\u00172\n\b\u0002\u0010\u001e\u001a\u0004\u0018\u00010\u001fH\u0086\bJ\"\u0010\u001d\u001a\u00020\u00132\u0006\u0010\u0019\u001a\u00020\u00042\u0006\u0010\u0018\u001a\u00020\u00042\n\b\u0002\u0010\u001e\u001a\u0004\u0018\u00010\u001fJ\u001a\u0010\u001d\u001a\u00020\u00132\u0006\u0010\u0018\u001a\u00020\u00042\n\b\u0002\u0010\u001e\u001a\u0004\u0018\u00010\u001fJ$\u0010 \u001a\u00020\u00132\b\u0010\u0019\u001a\u0004\u0018\u00010\u00042\u0006\u0010\u0018\u001a\u00020\u00042\n\b\u0002\u0010\u001e\u001a\u0004\u0018\u00010\u001fJ\u0017\u0010!\u001a\u00020\u00132\f\u0010\u0016\u001a\b\u0012\u0004\u0012\u00020\u00040\u0017H\u0086\bJ\u000e\u0010!\u001a\u00020\u00132\u0006\u0010\u0018\u001a\u00020\u0004J\u001f\u0010!\u001a\u00020\u00132\u0006\u0010\u0019\u001a\u00020\u00042\f\u0010\u0016\u001a\b\u0012\u0004\u0012\u00020\u00040\u0017H\u0086\bJ\u0016\u0010!\u001a\u00020\u00132\u0006\u0010\u0019\u001a\u00020\u00042\u0006\u0010\u0018\u001a\u00020\u0004J\u0018\u0010\"\u001a\u00020\u00132\b\u0010\u0019\u001a\u0004\u0018\u00010\u00042\u0006\u0010\u0018\u001a\u00020\u0004J\u000e\u0010#\u001a\u00020\r2\u0006\u0010$\u001a\u00020\u0006J+\u0010%\u001a\u00020\u00132\u0006\u0010$\u001a\u00020\u00062\f\u0010\u0016\u001a\b\u0012\u0004\u0012\u00020\u00040\u00172\n\b\u0002\u0010\u001e\u001a\u0004\u0018\u00010\u001fH\u0086\bJ3\u0010%\u001a\u00020\u00132\u0006\u0010$\u001a\u00020\u00062\u0006\u0010\u0019\u001a\u00020\u00042\f\u0010\u0016\u001a\b\u0012\u0004\u0012\u00020\u00040\u00172\n\b\u0002\u0010\u001e\u001a\u0004\u0018\u00010\u001fH\u0086\bJ*\u0010%\u001a\u00020\u00132\u0006\u0010$\u001a\u00020\u00062\u0006\u0010\u0019\u001a\u00020\u00042\u0006\u0010\u0018\u001a\u00020\u00042\n\b\u0002\u0010\u001e\u001a\u0004\u0018\u00010\u001fJ\"\u0010%\u001a\u00020\u00132\u0006\u0010$\u001a\u00020\u00062\u0006\u0010\u0018\u001a\u00020\u00042\n\b\u0002\u0010\u001e\u001a\u0004\u0018\u00010\u001fJ,\u0010&\u001a\u00020\u00132\u0006\u0010$\u001a\u00020\u00062\b\u0010\u0019\u001a\u0004\u0018\u00010\u00042\u0006\u0010\u0018\u001a\u00020\u00042\n\b\u0002\u0010\u001e\u001a\u0004\u0018\u00010\u001fJ\u000e\u0010'\u001a\u00020\u00132\u0006\u0010\u0014\u001a\u00020\u0010J\u000e\u0010(\u001a\u00020\u00132\u0006\u0010\f\u001a\u00020\rJ\u000e\u0010)\u001a\u00020\u00132\u0006\u0010$\u001a\u00020\u0006J\u0017\u0010*\u001a\u00020\u00132\f\u0010\u0016\u001a\b\u0012\u0004\u0012\u00020\u00040\u0017H\u0086\bJ\u000e\u0010*\u001a\u00020\u00132\u0006\u0010\u0018\u001a\u00020\u0004J\u001f\u0010*\u001a\u00020\u00132\u0006\u0010\u0019\u001a\u00020\u00042\f\u0010\u0016\u001a\b\u0012\u0004\u0012\u00020\u00040\u0017H\u0086\bJ\u0016\u0010*\u001a\u00020\u00132\u0006\u0010\u0019\u001a\u00020\u00042\u0006\u0010\u0018\u001a\u00020\u0004J\u0018\u0010+\u001a\u00020\u00132\b\u0010\u0019\u001a\u0004\u0018\u00010\u00042\u0006\u0010\u0018\u001a\u00020\u0004J\u0017\u0010,\u001a\u00020\u00132\f\u0010\u0016\u001a\b\u0012\u0004\u0012\u00020\u00040\u0017H\u0086\bJ\u000e\u0010,\u001a\u00020\u00132\u0006\u0010\u0018\u001a\u00020\u0004J\u001f\u0010,\u001a\u00020\u00132\u0006\u0010\u0019\u001a\u00020\u00042\f\u0010\u0016\u001a\b\u0012\u0004\u0012\u00020\u00040\u0017H\u0086\bJ\u0016\u0010,\u001a\u00020\u00132\u0006\u0010\u0019\u001a\u00020\u00042\u0006\u0010\u0018\u001a\u00020\u0004J\u0018\u0010-\u001a\u00020\u00132\b\u0010\u0019\u001a\u0004\u0018\u00010\u00042\u0006\u0010\u0018\u001a\u00020\u0004R\u000e\u0010\u0003\u001a\u00020\u0004X\u0086T\u00a2\u0006\u0002\n\0R\u000e\u0010\u0005\u001a\u00020\u0006X\u0086T\u00a2\u0006\u0002\n\0R\u000e\u0010\u0007\u001a\u00020\u0006X\u0086T\u00a2\u0006\u0002\n\0R\u000e\u0010\b\u001a\u00020\u0006X\u0086T\u00a2\u0006\u0002\n\0R\u000e\u0010\t\u001a\u00020\u0006X\u0086T\u00a2\u0006\u0002\n\0R\u000e\u0010\n\u001a\u00020\u0006X\u0086T\u00a2\u0006\u0002\n\0R\u000e\u0010\u000b\u001a\u00020\u0006X\u0086T\u00a2\u0006\u0002\n\0R\u000e\u0010\f\u001a\u00020\rX\u0082\u000e\u00a2\u0006\u0002\n\0R\u0014\u0010\u000e\u001a\b\u0012\u0004\u0012\u00020\u00100\u000fX\u0082\u0004\u00a2\u0006\u0002\n\0R\u000e\u0010\u0011\u001a\u00020\u0006X\u0082\u000e\u00a2\u0006\u0002\n\0\u00a8\u0006.", d2 = {"Lcom/valvotro/player/core/log/PlayerLogger$Companion;",
            "", "()V", "DEFAULT_TAG", "", "LEVEL_ASSERT", "", "LEVEL_DEBUG", "LEVEL_ERROR", "LEVEL_INFO", "LEVEL_TRACE",
            "LEVEL_WARN", "enabled", "", "loggers", "Ljava/util/concurrent/CopyOnWriteArrayList;",
            "Lcom/valvotro/player/core/log/PlayerLogger;", "outputLevel", "add", "", "logger", "assert", "lazyMessage",
            "Lkotlin/Function0;", "msg", "tag", "assertInternal", "debug", "debugInternal", "error", "cause", "",
            "errorInternal", "info", "infoInternal", "isLevelEnabled", "level", "log", "logInternal", "remove",
            "setEnabled", "setLevel", "trace", "traceInternal", "warn", "warnInternal", "kkl-player-core_release"})
    public static final class Companion {
        private Companion() {
        }

        public /* synthetic */ Companion(DefaultConstructorMarker marker) {
            this();
        }

        public final void assertMessage(String tag, String msg) {
            Intrinsics.checkParameterIsNotNull(msg, "msg");
            for (PlayerLogger logger : getLoggers()) {
                logger.assertMessage(tag, msg);
            }
        }

        public final void errorMessage(String tag, String msg, Throwable cause) {
            Intrinsics.checkParameterIsNotNull(msg, "msg");
            for (PlayerLogger logger : getLoggers()) {
                logger.error(tag, msg, cause);
            }
        }

        public final boolean isLevelEnabled(int level) {
            return PlayerLogger.isEnabled() && level >= PlayerLogger.getOutputLevel();
        }

        public final void debugMessage(String tag, String msg) {
            Intrinsics.checkParameterIsNotNull(msg, "msg");
            for (PlayerLogger logger : getLoggers()) {
                logger.debug(tag, msg);
            }
        }

        public final void infoMessage(String tag, String msg) {
            Intrinsics.checkParameterIsNotNull(msg, "msg");
            for (PlayerLogger logger : getLoggers()) {
                logger.info(tag, msg);
            }
        }
    }
}
