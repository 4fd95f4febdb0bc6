/*
 * Collects log records and wires per-topic upload handling into a MosesContext. init runs only
 * once: it stores the credentials and the shared-database flag, creates a single
 * AliLogEventSource, registers it with the context and publishes a tracker whose builders and
 * putLog forward topic and content to that source. trackTopic only works after init. It maps a
 * topic to a category and, once per category, registers a strategy, a storage and a reporter on
 * the context. For each of the three it prefers what the context's componentProvider supplies and
 * otherwise builds a default.
 */
package com.valvotro.moses2.alilog

import com.valvotro.moses2.MosesContext
import com.valvotro.moses2.MosesLogger
import com.valvotro.moses2.alilog.event.AliLogEventSource
import com.valvotro.moses2.alilog.gen.DaoMaster
import com.valvotro.moses2.alilog.reporter.AliLogReporter
import com.valvotro.moses2.alilog.util.DigestUtils
import com.valvotro.moses2.strategy.Strategy
import com.valvotro.moses2.support.Moses2
import com.valvotro.moses2.support.storage.GreenDaoEventStorage

/**
 * 阿里日志埋点器
 *
 * 埋点组件，使用前请调用[init]方法进行初始化操作
 */
abstract class AliLogTracker {

    /**
     * Each setter returns the same builder so calls can be chained; commit hands over whatever
     * topic and content have been gathered so far.
     */
    interface LogBuilder {

        /**
         * 日志内容,key是标签，value是值。该方法可多次调用，直到commit为止
         *
         * @param key 标签
         * @param value 值
         */
        fun content(key: String, value: String?): LogBuilder

        /**
         * 设置日志主题
         *
         * @param topic 日志主题
         */
        fun topic(topic: String?): LogBuilder

        /**
         * 提交日志记录
         */
        fun commit()
    }

    /**
     * The implementation returns a new builder on each call, starting with a null topic and empty
     * content.
     */
    abstract fun logBuilder(): LogBuilder

    /**
     * 直接传递Map的方式进行埋点操作
     *
     * @param topic 日志主题
     * @param content 日志键值对
     */
    abstract fun putLog(topic: String?, content: Map<String, String?>)

    companion object {

        /**
         * 埋点实例，未初始化时为null
         */
        @JvmStatic
        var tracker: AliLogTracker? = null
            private set

        private const val DATABASE_NAME_PREFIX = "alilog"

        /**
         * 获取GreenDao数据库名
         *
         * @param mosesContext MosesContext
         * @param topic 日志主题
         * @param shareDb 是否共享数据库，默认为false。如果是false，数据库名会附上进程名，保证每个进程使用独立的数据库。如果是true，同样的主题会使用同一个数据库
         */
        private fun getDatabaseNameForStorage(mosesContext: MosesContext, topic: String, shareDb: Boolean): String {
            // With shareDb the name depends only on the topic, so every process shares one
            // database per topic. Otherwise the process name is appended, giving each process its
            // own file. For example, a hash prefix "ab12c" yields "alilog_ab12c" or
            // "alilog_ab12c_<process name>".
            return if (shareDb) {
                "${DATABASE_NAME_PREFIX}_${convertTopicToMd5(topic)}"
            } else {
                "${DATABASE_NAME_PREFIX}_${convertTopicToMd5(topic)}_${Moses2.Launcher.getMyProcessName(mosesContext.context)}"
            }
        }

        // Keeps the first five characters returned by DigestUtils.md5Crypt. Any exception,
        // including a result shorter than five characters, falls back to the raw topic.
        private fun convertTopicToMd5(topic: String): String {
            return try {
                DigestUtils.md5Crypt(topic.toByteArray()).substring(0, 5)
            } catch (e: Exception) {
                topic
            }
        }

        // Written once in init and read by trackTopic, possibly on other threads.
        @Volatile
        private var mosesContext: MosesContext? = null

        @Volatile
        private var accessKey: String? = null

        @Volatile
        private var accessSecret: String? = null

        @Volatile
        private var shareDb: Boolean = false

        private var eventSource: AliLogEventSource? = null

        @Volatile
        private var initialized = false

        /**
         * 初始化AliLog模块
         *
         * @param mosesContext MosesContext
         * @param accessKey 访问密钥
         * @param accessSecret 访问密钥对应的Secret
         * @param shareDb 是否共享数据库，默认为false。如果是false，数据库名会附上进程名，保证每个进程使用独立的数据库。如果是true，同样的主题会使用同一个数据库
         */
        @JvmStatic
        fun init(mosesContext: MosesContext, accessKey: String, accessSecret: String, shareDb: Boolean = false) {
            // Calls after the first are ignored, so credentials and shareDb cannot be changed
            // later.
            if (!initialized) {
                Companion.mosesContext = mosesContext
                Companion.accessKey = accessKey
                Companion.accessSecret = accessSecret
                Companion.shareDb = shareDb

                this.eventSource = AliLogEventSource()
                // The tracker and the context share this one event source, so logs sent through
                // the tracker reach the context's pipeline.
                tracker = AliLogTrackerImpl(eventSource!!)

                mosesContext.addEventSource(this.eventSource!!)

                initialized = true
            }
        }

        // Categories already registered. Only read and written inside the synchronized trackTopic.
        private val trackingTopics: MutableSet<String> = mutableSetOf()

        /**
         * 监听，并追踪指定主题日志
         *
         * @param topic 日志主题
         * @param region 地区
         * @param project Project
         * @param store Store
         * @param tagCreator 自定义日志标签
         * @param topicStrategy 上传策略，特殊处理的时候可以传入，否则使用组件提供的，都没有则不追踪
         */
        @JvmStatic
        @JvmOverloads
        @Synchronized
        fun trackTopic(topic: String,
                       region: String,
                       project: String,
                       store: String,
                       tagCreator: LogTagCreator? = null,
                       topicStrategy: Strategy? = null) {
            // Before init this returns without recording anything, so the same call can succeed
            // after init.
            val mosesContext = this.mosesContext ?: return

            // 转换日志主题，合并多个主题到一个主题
            val category = TopicCategoryMapper.mapCategory(topic)

            if (!trackingTopics.contains(category)) {
                // If neither an explicit strategy nor the provider gives one, the method returns
                // without marking the category, and a later call may retry.
                val strategy = topicStrategy ?: mosesContext.componentProvider?.mayProvideStrategy(category)
                ?: return

                MosesLogger.debug { "Start tracking ali log topic: $topic, strategy: $strategy" }

                // The name is derived from the original topic, not the category. When several
                // topics share a category, only the first topic tracked determines the database.
                val databaseName = getDatabaseNameForStorage(mosesContext, topic, shareDb)
                MosesLogger.debug { "Storage uses database name: $databaseName, version: ${DaoMaster.SCHEMA_VERSION}" }

                // 注册上传策略
                mosesContext.registerStrategy(category, strategy)

                // 注册数据存储EventStorage
                val eventStorage = mosesContext.componentProvider?.mayProvideStorage(category)
                        ?: GreenDaoEventStorage(
                                databaseName,
                                DaoMaster.SCHEMA_VERSION,
                                { context, databaseName, databaseVersion ->
                                    val openHelper = GreenDaoOpenHelper(context, databaseName, databaseVersion)
                                    // The factory opens the helper's writable database and starts
                                    // a new DAO session on it.
                                    DaoMaster(openHelper.writableDb).newSession()
                                }
                        )
                mosesContext.registerDefaultEventStorage(category, eventStorage)

                // 注册EventReporter
                val eventReporter = mosesContext.componentProvider?.mayProvideReporter(category)
                        ?: AliLogReporter(region, project, store, accessKey
                                ?: "", accessSecret
                                ?: "", tagCreator)
                mosesContext.registerDefaultEventReporter(category, eventReporter)
                // The category is marked only after strategy, storage and reporter are all
                // registered.
                trackingTopics.add(category)
            }
        }
    }

    class AliLogTrackerImpl(private val eventSource: AliLogEventSource) : AliLogTracker() {
        override fun logBuilder(): LogBuilder {
            return LogBuilderImpl()
        }

        /**
         * An inner class, so every builder commits through the enclosing tracker's event source.
         */
        inner class LogBuilderImpl : LogBuilder {

            private var topic: String? = null

            /**
             * Calling content again with the same key replaces the earlier value.
             */
            private var content: MutableMap<String, String?> = mutableMapOf()

            override fun content(key: String, value: String?): LogBuilder {
                content[key] = value
                return this
            }

            override fun topic(topic: String?): LogBuilder {
                this.topic = topic
                return this
            }

            /**
             * May be called more than once; each call passes the current topic and the same map
             * instance.
             */
            override fun commit() {
                eventSource.putLog(topic, content)
            }
        }

        /**
         * Skips the builder and forwards the given map unchanged.
         */
        override fun putLog(topic: String?, content: Map<String, String?>) {
            eventSource.putLog(topic, content)
        }
    }
}
