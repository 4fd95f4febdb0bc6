/*
 * Fans log messages out to a process-wide list of sinks through a single level filter. Callers use
 * the static companion methods, which check the global switch and threshold, build lazy messages
 * at most once, and pass the same text to every registered sink. Each sink is a subclass that
 * implements only the abstract log method, and its level helpers all end there. The level
 * threshold, the enabled flag and the sink list are shared, static state that any thread may
 * change at any time.
 */
package com.valvotro.moses2

import java.util.concurrent.CopyOnWriteArrayList

/**
 * The instance methods below do no level checks of their own, so calling a sink directly bypasses
 * the companion's filter.
 */
abstract class MosesLogger {

    companion object {
        /**
         * This is the minimum level that gets dispatched. The default of LEVEL_INFO (3) means
         * trace (1) and debug (2) calls are dropped until setLevel lowers it.
         */
        @Volatile
        private var outputLevel:Int = LEVEL_INFO

        /**
         * Iteration works on a snapshot, so an add or remove during a dispatch does not affect the
         * loop that is running or throw.
         */
        private val loggers: CopyOnWriteArrayList<MosesLogger> = CopyOnWriteArrayList()
        /**
         * There is no duplicate check, so a sink added twice receives every message twice.
         */
        fun add(logger: MosesLogger) {
            loggers.add(logger)
        }

        /**
         * Only the first matching entry is removed, so a sink added twice stays registered once.
         */
        fun remove(logger: MosesLogger) {
            loggers.remove(logger)
        }

        /**
         * The lambda runs only when the level passes and at least one sink exists. It runs once,
         * and the same string goes to all sinks.
         */
        fun trace(lazyMessage: () -> String) {
            if (isLevelEnabled(LEVEL_TRACE) && loggers.size > 0) {
                val msg: String = lazyMessage()
                loggers.forEach {
                    it.trace(msg)
                }
            }
        }

        /**
         * Dispatch runs in list order. If a sink throws, the later sinks are skipped and the
         * exception reaches the caller.
         */
        fun trace(msg: String) {
            if (isLevelEnabled(LEVEL_TRACE) && loggers.size > 0) {
                loggers.forEach {
                    it.trace(msg)
                }
            }
        }

        fun trace(tag: String, lazyMessage: () -> String) {
            if (isLevelEnabled(LEVEL_TRACE) && loggers.size > 0) {
                val msg: String = lazyMessage()
                loggers.forEach {
                    it.trace(tag, msg)
                }
            }
        }

        fun trace(tag: String, msg: String) {
            if (isLevelEnabled(LEVEL_TRACE) && loggers.size > 0) {
                loggers.forEach {
                    it.trace(tag, msg)
                }
            }
        }

        fun debug(lazyMessage: () -> String) {
            if (isLevelEnabled(LEVEL_DEBUG) && loggers.size > 0) {
                val msg: String = lazyMessage()
                loggers.forEach {
                    it.debug(msg)
                }
            }
        }

        fun debug(msg: String) {
            if (isLevelEnabled(LEVEL_DEBUG) && loggers.size > 0) {
                loggers.forEach {
                    it.debug(msg)
                }
            }
        }

        fun debug(tag: String, lazyMessage: () -> String) {
            if (isLevelEnabled(LEVEL_DEBUG) && loggers.size > 0) {
                val msg: String = lazyMessage()
                loggers.forEach {
                    it.debug(tag, msg)
                }
            }
        }

        fun debug(tag: String, msg: String) {
            if (isLevelEnabled(LEVEL_DEBUG) && loggers.size > 0) {
                loggers.forEach {
                    it.debug(tag, msg)
                }
            }
        }

        fun info(lazyMessage: () -> String) {
            if (isLevelEnabled(LEVEL_INFO) && loggers.size > 0) {
                val msg: String = lazyMessage()
                loggers.forEach {
                    it.info(msg)
                }
            }
        }

        fun info(msg: String) {
            if (isLevelEnabled(LEVEL_INFO) && loggers.size > 0) {
                loggers.forEach {
                    it.info(msg)
                }
            }
        }

        fun info(tag: String, lazyMessage: () -> String) {
            if (isLevelEnabled(LEVEL_INFO) && loggers.size > 0) {
                val msg: String = lazyMessage()
                loggers.forEach {
                    it.info(tag, msg)
                }
            }
        }

        fun info(tag: String, msg: String) {
            if (isLevelEnabled(LEVEL_INFO) && loggers.size > 0) {
                loggers.forEach {
                    it.info(tag, msg)
                }
            }
        }

        fun warn(lazyMessage: () -> String) {
            if (isLevelEnabled(LEVEL_WARN) && loggers.size > 0) {
                val msg: String = lazyMessage()
                loggers.forEach {
                    it.warn(msg)
                }
            }
        }

        fun warn(msg: String) {
            if (isLevelEnabled(LEVEL_WARN) && loggers.size > 0) {
                loggers.forEach {
                    it.warn(msg)
                }
            }
        }

        fun warn(tag: String, lazyMessage: () -> String) {
            if (isLevelEnabled(LEVEL_WARN) && loggers.size > 0) {
                val msg: String = lazyMessage()
                loggers.forEach {
                    it.warn(tag, msg)
                }
            }
        }

        fun warn(tag: String, msg: String) {
            if (isLevelEnabled(LEVEL_WARN) && loggers.size > 0) {
                loggers.forEach {
                    it.warn(tag, msg)
                }
            }
        }

        /**
         * Here the cause comes after the lambda, so with trailing-lambda syntax it can only be
         * left at its null default.
         */
        fun error(lazyMessage: () -> String,cause: Throwable? = null) {
            if (isLevelEnabled(LEVEL_ERROR) && loggers.size > 0) {
                val msg: String = lazyMessage()
                loggers.forEach {
                    it.error(msg, cause)
                }
            }
        }

        /**
         * Overload resolution matters here: error("a", "b") picks the tagged variant below, so "a"
         * becomes the tag and there is no cause.
         */
        fun error(msg: String, cause: Throwable? = null) {
            if (isLevelEnabled(LEVEL_ERROR) && loggers.size > 0) {
                loggers.forEach {
                    it.error(msg, cause)
                }
            }
        }

        fun error(tag: String, lazyMessage: () -> String,cause: Throwable? = null) {
            if (isLevelEnabled(LEVEL_ERROR) && loggers.size > 0) {
                val msg: String = lazyMessage()
                loggers.forEach {
                    it.error(tag, msg, cause)
                }
            }
        }

        fun error(tag: String, msg: String, cause: Throwable? = null) {
            if (isLevelEnabled(LEVEL_ERROR) && loggers.size > 0) {
                loggers.forEach {
                    it.error(tag, msg, cause)
                }
            }
        }

        /**
         * The level is not range-checked. For example, level 7 passes whenever logging is enabled
         * and the threshold is at most 7. Level 0 passes only if setLevel was given 0 or less.
         */
        fun log(level: Int, msg: String, cause: Throwable? = null) {
            if (isLevelEnabled(level) && loggers.size > 0) {
                loggers.forEach {
                    it.log(level, DEFAULT_TAG, msg, cause)
                }
            }
        }

        fun log(level: Int, lazyMessage: () -> String, cause: Throwable? = null) {
            if (isLevelEnabled(level) && loggers.size > 0) {
                val msg: String = lazyMessage()
                loggers.forEach {
                    it.log(level, DEFAULT_TAG, msg, cause)
                }
            }
        }

        /**
         * Unlike the named helpers, this passes the caller's level straight through to each sink's
         * log.
         */
        fun log(level: Int, tag: String, msg: String, cause: Throwable? = null) {
            if (isLevelEnabled(level) && loggers.size > 0) {
                loggers.forEach {
                    it.log(level, tag, msg, cause)
                }
            }
        }

        fun log(level: Int, tag: String, lazyMessage: () -> String, cause: Throwable? = null) {
            if (isLevelEnabled(level) && loggers.size > 0) {
                val msg: String = lazyMessage()
                loggers.forEach {
                    it.log(level, tag, msg, cause)
                }
            }
        }

        /**
         * From Java, these overloads are reached through the companion as assertMessage,
         * assertLazy, assertTagged and assertLazyTagged.
         */
        @JvmName("assertMessage")
        fun assert(msg: String) {
            if (isLevelEnabled(LEVEL_ASSERT) && loggers.size > 0) {
                loggers.forEach {
                    it.assert(msg)
                }
            }
        }

        @JvmName("assertLazy")
        fun assert(lazyMessage: () -> String) {
            if (isLevelEnabled(LEVEL_ASSERT) && loggers.size > 0) {
                val msg: String = lazyMessage()
                loggers.forEach {
                    it.assert(msg)
                }
            }
        }

        @JvmName("assertTagged")
        fun assert(tag: String, msg: String) {
            if (isLevelEnabled(LEVEL_ASSERT) && loggers.size > 0) {
                loggers.forEach {
                    it.assert(tag, msg)
                }
            }
        }

        @JvmName("assertLazyTagged")
        fun assert(tag: String, lazyMessage: () -> String) {
            if (isLevelEnabled(LEVEL_ASSERT) && loggers.size > 0) {
                val msg: String = lazyMessage()
                loggers.forEach {
                    it.assert(tag, msg)
                }
            }
        }

        /**
         * This switch is checked before the level, so when it is false every call, assert
         * included, is dropped whatever the threshold.
         */
        @Volatile private var enabled = true

        /**
         * Disabling keeps the current threshold, so enabling again restores the earlier filtering.
         */
        fun setEnabled(enabled: Boolean) {
            this.enabled = enabled
        }

        /**
         * Messages at or above this value pass. For example, after setLevel(LEVEL_WARN), info (3)
         * is dropped and warn (4) goes through.
         */
        fun setLevel(level: Int) {
            outputLevel = level
        }

        /**
         * The flag and threshold are read separately without a lock, so a call racing with
         * setEnabled or setLevel may see the new value of one and the old value of the other.
         */
        private fun isLevelEnabled(level: Int):Boolean {
            return enabled && level >= outputLevel
        }

        /**
         * Higher numbers are more severe. The filter relies only on this ordering.
         */
        const val LEVEL_TRACE = 1
        const val LEVEL_DEBUG = 2
        const val LEVEL_INFO = 3
        const val LEVEL_WARN = 4
        const val LEVEL_ERROR = 5
        const val LEVEL_ASSERT = 6
        /**
         * This tag is given to sinks whenever a call supplies no tag.
         */
        const val DEFAULT_TAG = "moses"
    }

    /**
     * Each level helper only picks a level constant and, when no tag is given, DEFAULT_TAG, then
     * delegates to log.
     */
    fun trace(msg: String) {
        log(LEVEL_TRACE, DEFAULT_TAG, msg)
    }

    fun trace(tag: String, msg: String) {
        log(LEVEL_TRACE, tag, msg)
    }

    fun debug(msg: String) {
        log(LEVEL_DEBUG, DEFAULT_TAG, msg)
    }

    fun debug(tag: String, msg: String) {
        log(LEVEL_DEBUG, tag, msg)
    }

    fun info(msg: String) {
        log(LEVEL_INFO, DEFAULT_TAG, msg)
    }

    fun info(tag: String, msg: String) {
        log(LEVEL_INFO, tag, msg)
    }

    fun warn(msg: String) {
        log(LEVEL_WARN, DEFAULT_TAG, msg)
    }

    fun warn(tag: String, msg: String) {
        log(LEVEL_WARN, tag, msg)
    }

    /**
     * A null cause is forwarded unchanged, so log implementations must accept null.
     */
    fun error(msg: String, cause: Throwable? = null) {
        log(LEVEL_ERROR, DEFAULT_TAG, msg, cause)
    }

    fun error(tag: String, msg: String, cause: Throwable? = null) {
        log(LEVEL_ERROR, tag, msg, cause)
    }

    fun assert(msg: String) {
        log(LEVEL_ASSERT, DEFAULT_TAG, msg)
    }

    fun assert(tag: String, msg: String) {
        log(LEVEL_ASSERT, tag, msg)
    }

    /**
     * This is the only method a sink must implement. It receives every message that passed the
     * companion filter, or every direct helper call, with its level, tag and optional cause.
     */
    abstract fun log(level: Int, tag: String, msg: String, cause: Throwable? = null)
}
