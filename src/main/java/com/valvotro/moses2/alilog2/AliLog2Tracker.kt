package com.valvotro.moses2.alilog2

import com.valvotro.moses2.MosesContext
import com.valvotro.moses2.MosesLogger
import com.valvotro.moses2.alilog.GreenDaoOpenHelper
import com.valvotro.moses2.alilog.gen.DaoMaster
import com.valvotro.moses2.alilog.util.DigestUtils
import com.valvotro.moses2.alilog2.conf.AliLog2Config
import com.valvotro.moses2.alilog2.event.AliLog2EventSource
import com.valvotro.moses2.alilog2.reporter.AliLog2Reporter
import com.valvotro.moses2.reporter.EventReporter
import com.valvotro.moses2.support.Moses2
import com.valvotro.moses2.support.storage.GreenDaoEventStorage
import com.valvotro.moses2.support.strategy.PeriodicStrategy

/**
 * 阿里日志埋点器（按策略上报）
 *
 * For every topic of its [AliLog2Config] and every report policy of that topic, the tracker
 * registers a strategy, a greenDAO storage and an [AliLog2Reporter] under the category
 * [TopicCategoryMapper.mapCategory] gives; [putLog] hands logs to the event source, which picks
 * the policy. Call [init] first; logs put before that are dropped.
 */
class AliLog2Tracker private constructor() {

    companion object {

        private const val DATABASE_NAME_PREFIX = "alilog2"

        // Schema version of the shared DaoMaster.
        private const val DATABASE_VERSION = 6

        @Volatile
        private var mosesContext: MosesContext? = null

        @Volatile
        private var accessKey: String = ""

        @Volatile
        private var accessSecret: String = ""

        @Volatile
        private var shareDb: Boolean = false

        @Volatile
        private var eventSource: AliLog2EventSource? = null

        // Categories whose strategy and storage are registered; only touched while synchronized.
        private val trackingCategories: MutableSet<String> = mutableSetOf()

        // The reporter registered for each category, replaced on reload.
        private val reporters: MutableMap<String, EventReporter> = mutableMapOf()

        /**
         * 初始化AliLog2模块
         *
         * @param mosesContext MosesContext
         * @param accessKey 访问密钥
         * @param accessSecret 访问密钥对应的Secret
         * @param config 上报配置
         * @param shareDb 是否共享数据库，默认为false。如果是false，数据库名会附上进程名
         */
        @JvmStatic
        @JvmOverloads
        @Synchronized
        fun init(mosesContext: MosesContext, accessKey: String, accessSecret: String, config: AliLog2Config, shareDb: Boolean = false) {
            // Only the first call takes effect.
            if (this.mosesContext != null) return
            this.mosesContext = mosesContext
            this.accessKey = accessKey
            this.accessSecret = accessSecret
            this.shareDb = shareDb
            track(mosesContext, config)
        }

        /**
         * Switches to another config (e.g. of another env): a new event source picks policies
         * from it, categories new to it get their strategy and storage, and every category of it
         * gets a reporter for its endpoint. Does nothing before [init].
         */
        @JvmStatic
        @Synchronized
        fun reload(config: AliLog2Config) {
            val mosesContext = this.mosesContext ?: return
            track(mosesContext, config)
        }

        @JvmStatic
        fun putLog(level: Int, topic: String, module: String, subModule: String?, content: String) {
            eventSource?.putLog(level, topic, module, subModule, content)
        }

        @JvmStatic
        fun putLog(level: Int, topic: String, module: String, subModule: String?, content: Map<String, Any?>) {
            eventSource?.putLog(level, topic, module, subModule, content)
        }

        private fun track(mosesContext: MosesContext, config: AliLog2Config) {
            MosesLogger.debug { "Track ali log2 config: ${config.project}.${config.region}/${config.store}" }
            config.topics?.forEach { (topic, policies) ->
                policies.forEach { (reportMethod, policy) ->
                    val category = TopicCategoryMapper.mapCategory(topic, reportMethod)
                    if (!trackingCategories.contains(category)) {
                        val strategy = mosesContext.componentProvider?.mayProvideStrategy(category)
                                ?: PeriodicStrategy(policy.capacity ?: -1L, policy.interval, policy.batchSize)
                        mosesContext.registerStrategy(category, strategy)

                        val databaseName = getDatabaseNameForStorage(mosesContext, category)
                        val eventStorage = mosesContext.componentProvider?.mayProvideStorage(category)
                                ?: GreenDaoEventStorage(databaseName, DATABASE_VERSION) { context, name, version ->
                                    DaoMaster(GreenDaoOpenHelper(context, name, version).writableDb).newSession()
                                }
                        mosesContext.registerDefaultEventStorage(category, eventStorage)
                        trackingCategories.add(category)
                    }
                    reporters.remove(category)?.let { mosesContext.unregisterDefaultEventReporter(category, it) }
                    val eventReporter = mosesContext.componentProvider?.mayProvideReporter(category)
                            ?: AliLog2Reporter(config.region, config.project, config.store, accessKey, accessSecret, null)
                    reporters[category] = eventReporter
                    mosesContext.registerDefaultEventReporter(category, eventReporter)
                }
            }
            // The new source is in place only after its categories are, so no event of it
            // reaches an unregistered category.
            val oldSource = eventSource
            eventSource = AliLog2EventSource(config).also { mosesContext.addEventSource(it) }
            oldSource?.let { mosesContext.removeEventSource(it) }
        }

        // One database per category: a storage queries its whole table, so categories must not
        // share one.
        private fun getDatabaseNameForStorage(mosesContext: MosesContext, category: String): String {
            val digest = DigestUtils.md5Crypt(category.toByteArray()).substring(0, 5)
            return if (shareDb) {
                "${DATABASE_NAME_PREFIX}_$digest"
            } else {
                "${DATABASE_NAME_PREFIX}_${digest}_${Moses2.Launcher.getMyProcessName(mosesContext.context)}"
            }
        }
    }
}
