/*
 * Holds the shared state of one Moses core and wires its parts together when it is built: the
 * collector is made over the strategy manager and started with the master flag before any source
 * can be added. Sources, strategies and the fallback strategy are attached through a count kept
 * per identity, so onAttached runs on the first attach and onDetached on the last detach. Default
 * reporters and storages sit in concurrent maps keyed by category, and each registration is
 * announced to listeners later through post, on the given looper's thread. Listener lists are
 * copy-on-write, so they may change while being walked.
 */
package com.valvotro.moses2.support

import android.content.Context
import android.os.Handler
import android.os.Looper
import com.valvotro.moses2.ComponentProvider
import com.valvotro.moses2.MosesComponent
import com.valvotro.moses2.MosesConfig
import com.valvotro.moses2.MosesContext
import com.valvotro.moses2.MosesEnvironment
import com.valvotro.moses2.UserIdentityProvider
import com.valvotro.moses2.event.EventBridge
import com.valvotro.moses2.event.EventCollector
import com.valvotro.moses2.event.EventInfo
import com.valvotro.moses2.event.EventRegistry
import com.valvotro.moses2.event.EventSource
import com.valvotro.moses2.event.EventSourceInfo
import com.valvotro.moses2.event.Interceptor
import com.valvotro.moses2.reporter.EventReporter
import com.valvotro.moses2.storage.EventStorage
import com.valvotro.moses2.strategy.Strategy
import com.valvotro.moses2.strategy.StrategyManager
import java.util.IdentityHashMap
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.CopyOnWriteArrayList

/**
 * Joins the parts of the core: events from the sources go through the [EventCollector] and the
 * interceptors to the [StrategyManager]; strategies find their default reporter and storage here.
 * Work that touches strategies runs on [looper], the Moses-Main thread.
 */
class MosesContextImpl(
    private val context: Context,
    private val looper: Looper,
    private val config: MosesConfig,
    private val componentProvider: ComponentProvider?,
    private val userIdentityProvider: UserIdentityProvider?,
    master: Boolean
) : MosesContext {

    /**
     * Every post and dispatchFlush goes through this handler, so those actions run on the looper's
     * thread, in the order they were posted.
     */
    private val handler = Handler(looper)
    private val environment: MosesEnvironment = MosesEnvironmentImpl(this)
    private val eventRegistry = EventRegistryImpl()
    private val interceptors = CopyOnWriteArrayList<Interceptor>()
    private val strategyManager = StrategyManager()
    /**
     * Declared after strategyManager because Kotlin sets properties in order, and the collector
     * must be handed an already built manager.
     */
    private val eventCollector = EventCollector(this, EventBridge(context), strategyManager)

    /**
     * Keyed by category; registering another reporter for the same category replaces the earlier
     * one.
     */
    private val defaultReporters = ConcurrentHashMap<String, EventReporter>()
    private val defaultStorages = ConcurrentHashMap<String, EventStorage>()
    private val reporterListeners = CopyOnWriteArrayList<MosesContext.EventReporterRegistrationListener>()
    private val storageListeners = CopyOnWriteArrayList<MosesContext.EventStorageRegistrationListener>()
    private val globalListeners = CopyOnWriteArrayList<MosesContext.GlobalListener>()

    /**
     * How many users hold each attached component: one reporter or storage may serve several
     * strategies, so it is detached only when the last of them lets it go.
     */
    private val attached = IdentityHashMap<MosesComponent, Int>()

    /**
     * Volatile so getFallbackStrategy, which takes no lock, sees the value written under the lock
     * in setFallbackStrategy.
     */
    @Volatile
    private var fallbackStrategy: Strategy? = null

    init {
        // The flag is set before start, so the collector already has it when it starts.
        eventCollector.isMaster = master
        eventCollector.start()
    }

    override fun getContext(): Context = context

    override fun getMainLooper(): Looper = looper

    override fun getConfig(): MosesConfig = config

    override fun getEnvironment(): MosesEnvironment = environment

    override fun getComponentProvider(): ComponentProvider? = componentProvider

    override fun getUserIdentityProvider(): UserIdentityProvider? = userIdentityProvider

    override fun getInterceptors(): List<Interceptor> = interceptors

    override fun getEventRegistry(): EventRegistry = eventRegistry

    override fun getFallbackStrategy(): Strategy? = fallbackStrategy

    /**
     * Throws IllegalArgumentException when the strategy is registered for a category.
     */
    @Synchronized
    override fun setFallbackStrategy(fallbackStrategy: Strategy?) {
        // The manager hands back the strategy it replaced; if this call throws, the field and the
        // attachment counts below stay as they were.
        val previous = strategyManager.setFallbackStrategy(fallbackStrategy)
        this.fallbackStrategy = fallbackStrategy
        // Setting the same strategy again changes no counts; replacing A with B detaches A before
        // B is attached.
        if (previous !== fallbackStrategy) {
            previous?.let { detachComponent(it) }
            fallbackStrategy?.let { attachComponent(it) }
        }
    }

    override fun addEventSource(source: EventSource): Boolean {
        // When the collector does not take the source, nothing is registered or attached and false
        // comes back.
        val added = eventCollector.addEventSource(source)
        if (added) {
            // A source without info is still attached; when it has one, the info is registered
            // before onAttached runs.
            source.info?.let { eventRegistry.register(it) }
            attachComponent(source)
        }
        return added
    }

    override fun removeEventSource(source: EventSource): Boolean {
        // Detaching only after a real removal keeps the count in step with successful adds; the
        // source's info stays in the registry.
        val removed = eventCollector.removeEventSource(source)
        if (removed) {
            detachComponent(source)
        }
        return removed
    }

    override fun addInterceptor(interceptor: Interceptor) {
        // Unlike the listener lists this uses add, not addIfAbsent, so adding the same interceptor
        // twice keeps two entries.
        interceptors.add(interceptor)
    }

    /**
     * Throws IllegalArgumentException for the fallback strategy or one already registered for the
     * category.
     */
    @Synchronized
    override fun registerStrategy(category: String, strategy: Strategy): Boolean {
        // Holds the same lock as setFallbackStrategy, so the two calls into the manager never
        // interleave.
        val added = strategyManager.registerStrategy(category, strategy)
        if (added) {
            attachComponent(strategy)
        }
        return added
    }

    override fun registerDefaultEventReporter(category: String, reporter: EventReporter) {
        defaultReporters[category] = reporter
        // Listeners hear of it later on the looper thread, not during this call; registering the
        // same reporter again notifies again.
        post { reporterListeners.forEach { it.onEventReporterRegistered(category, reporter) } }
    }

    override fun unregisterDefaultEventReporter(category: String, reporter: EventReporter) {
        // The two-argument remove only takes the entry while it still maps to this reporter, so
        // unregistering one already replaced for the category does nothing and tells no one.
        if (defaultReporters.remove(category, reporter)) {
            post { reporterListeners.forEach { it.onEventReporterUnregistered(category, reporter) } }
        }
    }

    override fun registerDefaultEventStorage(category: String, storage: EventStorage) {
        defaultStorages[category] = storage
        post { storageListeners.forEach { it.onEventStorageRegistered(category, storage) } }
    }

    override fun findDefaultEventReporter(category: String): EventReporter? = defaultReporters[category]

    override fun findDefaultEventStorage(category: String): EventStorage? = defaultStorages[category]

    override fun addEventReporterRegistrationListener(listener: MosesContext.EventReporterRegistrationListener) {
        // addIfAbsent keeps each listener once, so one added twice is told once.
        reporterListeners.addIfAbsent(listener)
    }

    override fun removeEventReporterRegistrationListener(listener: MosesContext.EventReporterRegistrationListener) {
        reporterListeners.remove(listener)
    }

    override fun addEventStorageRegistrationListener(listener: MosesContext.EventStorageRegistrationListener) {
        storageListeners.addIfAbsent(listener)
    }

    override fun removeEventStorageRegistrationListener(listener: MosesContext.EventStorageRegistrationListener) {
        storageListeners.remove(listener)
    }

    override fun addGlobalListener(listener: MosesContext.GlobalListener) {
        globalListeners.addIfAbsent(listener)
    }

    override fun removeGlobalListener(listener: MosesContext.GlobalListener) {
        globalListeners.remove(listener)
    }

    override fun attachComponent(component: MosesComponent) {
        // The count changes under the map's lock, but onAttached runs after the lock is released,
        // so other callers are not kept waiting on it.
        val first = synchronized(attached) {
            val count = attached[component] ?: 0
            attached[component] = count + 1
            // True only for the first holder: a count going from 0 to 1 attaches, one going from 1
            // to 2 does not.
            count == 0
        }
        if (first) {
            component.onAttached(this)
        }
    }

    override fun detachComponent(component: MosesComponent) {
        val last = synchronized(attached) {
            // A component never attached makes this return at once, without calling onDetached.
            val count = attached[component] ?: return
            // A count of 1 removes the entry and detaches; a count of 3 becomes 2 and the
            // component stays attached.
            if (count <= 1) {
                attached.remove(component)
                true
            } else {
                attached[component] = count - 1
                false
            }
        }
        if (last) {
            component.onDetached()
        }
    }

    override fun post(action: () -> Unit) {
        // The Kotlin lambda is wrapped so the Handler can take it; the action runs later on the
        // looper's thread.
        handler.post { action() }
    }

    override fun dispatchFlush() {
        // Each global listener's onFlush runs on the looper thread, in the order the listeners
        // were added.
        post { globalListeners.forEach { it.onFlush() } }
    }

    /**
     * Finds the event type of a category among the infos of the added event sources.
     */
    private class EventRegistryImpl : EventRegistry {
        /**
         * Kept in the order the sources were added, so the first info that knows a category wins.
         */
        private val infos = CopyOnWriteArrayList<EventSourceInfo>()

        override fun getEventInfo(category: String): EventInfo? {
            // The return inside this inline lambda leaves getEventInfo itself, ending the search
            // at the first match.
            infos.forEach { info ->
                info.getEventInfo(category)?.let { return it }
            }
            return null
        }

        override fun register(eventSourceInfo: EventSourceInfo) {
            infos.addIfAbsent(eventSourceInfo)
        }
    }
}
