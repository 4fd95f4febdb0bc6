/*
 * Moses2 sets up the Moses library once per process and then serves as its static entry point. It
 * picks the master process, configures logging and starts a dedicated handler thread. It builds a
 * MosesContext with a master or client config, seeds startup values in the master, then posts the
 * rest of the setup to that thread. The volatile flags initializing and initialized guard against
 * repeated setup, and flush and setUserId do nothing until initialized is set. The send method
 * registers a private event source on its first call.
 */
package com.valvotro.moses2.support

import android.app.ActivityManager
import android.content.Context
import android.os.Handler
import android.os.HandlerThread
import com.valvotro.moses2.MosesComponent
import com.valvotro.moses2.MosesConfig
import com.valvotro.moses2.MosesContext
import com.valvotro.moses2.MosesLogger
import com.valvotro.moses2.event.Event
import com.valvotro.moses2.event.EventSource
import com.valvotro.moses2.event.EventSourceInfo
import com.valvotro.moses2.reporter.EventReporter
import com.valvotro.moses2.support.config.MosesConfigClient
import com.valvotro.moses2.support.config.MosesConfigMaster
import com.valvotro.moses2.support.config.MutableMosesConfig
import com.valvotro.moses2.support.config.remote.RemoteConfigSource
import com.valvotro.moses2.support.config.remote.blacklist.BlackListLoader
import com.valvotro.moses2.support.config.remote.standardtime.StandardTimeLoader
import com.valvotro.moses2.support.config.remote.strategyparams.StrategyParamsLoader
import com.valvotro.moses2.support.strategy.DefaultFallbackStrategy
import com.valvotro.moses2.support.util.ConnectionDetector
import com.valvotro.moses2.support.util.DeviceUuidFactory
import com.valvotro.moses2.support.util.RetryPolicy
import java.util.concurrent.atomic.AtomicBoolean

object Moses2 {

    // 初始化
    @Volatile
    private var initializing = false

    /**
     * This becomes true only inside initInternal on the Moses-Main thread, so init can return
     * while it is still false and initializing is still true.
     */
    @Volatile
    private var initialized = false

    @Volatile
    private lateinit var masterProcessName: String

    @Volatile
    private lateinit var launcher: Launcher

    /**
     * The name comparison reads the lateinit launcher, so it needs init to have reached the
     * Launcher creation; any earlier read throws.
     */
    private val master: Boolean
        get() = masterProcessName == launcher.myProcessName


    /**
     * 初始化
     */
    @JvmStatic
    @JvmOverloads
    fun init(
        context: Context,
        startParams: StartParams,
        callback: MosesCallback? = null
    ) {
        // With no master override the master becomes the package name, and with a null whitelist
        // every process goes on to initialize.
        init(context, startParams, null, null, callback)
    }

    /**
     * 初始化
     */
    @JvmStatic
    @JvmOverloads
    fun init(
        context: Context,
        startParams: StartParams,
        masterProcess: String?,
        processWhitelist: Array<String>?,
        callback: MosesCallback? = null
    ) {
        // Only a call that may still initialize sets it, so a later call does not change the
        // master. It defaults to the package name, which is the main process name.
        if (!initialized && !initializing) masterProcessName = masterProcess ?: context.packageName
        // An empty name, returned when no running process matches, never equals the master name,
        // so that process is treated as a child.
        val currentProcessName = Launcher.getMyProcessName(context)
        // Only child processes are filtered: the master always proceeds, and a null whitelist lets
        // every child through.
        if (masterProcessName != currentProcessName) { // 子进程
            if (processWhitelist != null && !processWhitelist.contains(currentProcessName)) {
                // 跳过不需要初始化的进程
                return
            }
        }

        // 可能会被多线程重复初始化
        if (initialized || initializing) return
        // The unlocked check avoids taking the lock in the common case, and this second check
        // stops a thread that waited on the lock from repeating the setup.
        synchronized(this) {
            if (initialized || initializing) return
            initializing = true

            MosesLogger.setEnabled(startParams.logEnabled)
            MosesLogger.setLevel(startParams.logLevel)
            startParams.loggers?.forEach { MosesLogger.add(it) }

            // Launcher starts the Moses-Main thread here; its looper drives both the MosesContext
            // and the deferred setup posted below.
            launcher = Launcher(context.applicationContext)

            MosesLogger.debug { ">>>>>>>>>>> Initializing Moses in process: ${launcher.myProcessName}, master: $master" }
            if (master) MosesLogger.debug { "StartParams: $startParams" }

            // 配置
            val config: MosesConfig = if (master) MosesConfigMaster() else MosesConfigClient()

            // 创建 MosesContext
            val looper = launcher.mainThread.looper
            // The context is assigned before the callback and before the startup config block,
            // because DeviceUuidFactory below is built from it.
            mosesContext = MosesContextImpl(
                context = context,
                looper = looper,
                config = config,
                componentProvider = startParams.componentProvider,
                userIdentityProvider = startParams.userIdentityProvider,
                master = master
            )
            // 默认后备策略
            mosesContext.fallbackStrategy = DefaultFallbackStrategy()

            // 初始化回调
            callback?.onMosesContextCreated(mosesContext, master)

            // 配置 MosesConfigMaster
            if (master && config is MosesConfigMaster) {
                // Startup values are written only in the master. remoteConfUrl and channel are
                // written only when non-null, and deviceId falls back to a generated UUID.
                config.onStartupConfig { source ->
                    source.putBoolean("enabled", startParams.enabled)
                    source.putBoolean("debug", startParams.debug)
                    source.putString("reportUrl", startParams.reportUrl)
                    source.putString("productName", startParams.productName)
                    source.putString("appName", startParams.appName)
                    source.putInt("logLevel", startParams.logLevel)
                    startParams.remoteConfUrl?.let { source.putString("remoteConfUrl", it) }
                    startParams.channel?.let { source.putString("channel", it) }
                    source.putString(
                        "deviceId",
                        startParams.deviceId ?: DeviceUuidFactory(mosesContext).getDeviceUuid()
                    )
                }
            }

            // 配置初始化
            Handler(looper, Handler.Callback {
                // This runs on Moses-Main, not the caller's thread, so onMosesInitialized fires
                // later on that thread. Returning true marks the message as handled.
                initInternal(config, master)
                callback?.onMosesInitialized(mosesContext, master)
                true
            }).sendEmptyMessage(0)
        }
    }

    private fun initInternal(config: MosesConfig, master: Boolean) {
        // config
        if (config is MosesComponent) {
            // The config is attached before the remote source is added, so the source joins an
            // already attached config.
            config.onAttached(mosesContext)
        }
        // remote config
        if (master && config is MosesConfigMaster) {
            // The three loaders are added in this order to a single RemoteConfigSource, which is
            // then registered as one source of the master config.
            RemoteConfigSource(config).apply {
                addLoader(StrategyParamsLoader())
                addLoader(BlackListLoader())
                addLoader(StandardTimeLoader())
            }.let {
                config.addSource(it)
            }
        }
        // 网络连接监听
        ConnectionDetector.init(mosesContext)
        // Both flags change only after ConnectionDetector.init, so flush and setUserId remain
        // no-ops until everything above has run.
        initializing = false
        initialized = true
    }

    @JvmStatic
    fun isInitialized() = initialized

    @JvmStatic
    fun isMaster() = master

    @JvmStatic
    fun flush() {
        // Calls made before initialization are dropped, not queued.
        if (initialized) {
            mosesContext.dispatchFlush()
        }
    }

    /**
     * Launcher bundles the current process name with the dedicated thread that Moses runs on.
     */
    class Launcher(context: Context) {
        val myProcessName: String = getMyProcessName(context)
        val mainThread: HandlerThread

        init {
            mainThread = createMainThread()
        }

        companion object {
            /**
             * The process is matched by pid against the running app processes, and an empty string
             * is returned if the service is missing or nothing matches.
             */
            fun getMyProcessName(context: Context): String {
                val myPid = android.os.Process.myPid()
                val manager = context.applicationContext
                    .getSystemService(Context.ACTIVITY_SERVICE) as? ActivityManager
                manager?.runningAppProcesses?.also {
                    for (info in it) {
                        if (info.pid == myPid) {
                            return info.processName
                        }
                    }
                }
                return ""
            }

            private fun createMainThread(): HandlerThread {
                // The thread is started here so its looper can be read in init right after
                // construction.
                val thread = HandlerThread("Moses-Main", 1)
                thread.start()
                return thread
            }
        }
    }


    // 接口

    @JvmStatic
    @Volatile
    lateinit var mosesContext: MosesContext

    /**
     * This flag makes sure the internal source is added to the context at most once, even when
     * threads race.
     */
    private val internalEventSourceRegistered = AtomicBoolean(false)
    /**
     * The anonymous source has no info and no attach or detach work. Its send method only exposes
     * notifyEvent to Moses2.send.
     */
    private val internalEventSource = object : EventSource() {
        override val info: EventSourceInfo?
            get() = null

        override fun onAttached(mosesContext: MosesContext) {

        }

        fun send(event: Event) {
            notifyEvent(event)
        }

        override fun onDetached() {

        }

    }

    @JvmStatic
    fun setUserId(userId: String?) {
        // The userId is stored only after initialization and only when no identity provider
        // exists. Null becomes an empty string, and a non-mutable config ignores the call.
        if (initialized) {
            if (mosesContext.userIdentityProvider == null) {
                (mosesContext.config as? MutableMosesConfig)?.putString("userId", userId ?: "")
            }
        }
    }

    /**
     * 独立于事件库的发送
     */
    @JvmStatic
    @JvmOverloads
    fun send(
        event: Event,
        reporter: EventReporter,
        retryPolicy: RetryPolicy? = null
    ) {
        // compareAndSet lets only the first caller register the source. This reads the lateinit
        // mosesContext, so init must have assigned it first.
        if (internalEventSourceRegistered.compareAndSet(false, true)) {
            mosesContext.addEventSource(internalEventSource)
        }
        // The event is wrapped together with its reporter and optional retry policy, so it travels
        // as one IndependentEvent.
        internalEventSource.send(DefaultFallbackStrategy.IndependentEvent(event, reporter, retryPolicy))
    }
}
