package com.valvotro.moses2;

import android.content.Context;
import android.os.Looper;

import com.valvotro.moses2.event.EventRegistry;
import com.valvotro.moses2.event.EventSource;
import com.valvotro.moses2.event.Interceptor;
import com.valvotro.moses2.reporter.EventReporter;
import com.valvotro.moses2.storage.EventStorage;
import com.valvotro.moses2.strategy.Strategy;

import java.util.List;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

/**
 * The running analytics core as its parts see it: the Android context, the Moses-Main looper that
 * every strategy, collector and config handler runs on, the config and environment, and the
 * registries of event sources, interceptors, strategies and default reporters and storages.
 */
public interface MosesContext {
    Context getContext();

    /** The looper of the Moses-Main thread. */
    Looper getMainLooper();

    MosesConfig getConfig();

    MosesEnvironment getEnvironment();

    /** May be null when the start gave none. */
    ComponentProvider getComponentProvider();

    /** May be null; the user id then comes from the config key userId. */
    UserIdentityProvider getUserIdentityProvider();

    /** The interceptors in the order they were added; each event walks them in this order. */
    List<Interceptor> getInterceptors();

    EventRegistry getEventRegistry();

    /** The strategy that gets events of a category no strategy was registered for. */
    Strategy getFallbackStrategy();

    void setFallbackStrategy(Strategy fallbackStrategy);

    boolean addEventSource(EventSource source);

    boolean removeEventSource(EventSource source);

    void addInterceptor(Interceptor interceptor);

    boolean registerStrategy(String category, Strategy strategy);

    void registerDefaultEventReporter(String category, EventReporter reporter);

    /** Removes the reporter when it is the category's default. */
    void unregisterDefaultEventReporter(String category, EventReporter reporter);

    void registerDefaultEventStorage(String category, EventStorage storage);

    EventReporter findDefaultEventReporter(String category);

    EventStorage findDefaultEventStorage(String category);

    void addEventReporterRegistrationListener(EventReporterRegistrationListener listener);

    void removeEventReporterRegistrationListener(EventReporterRegistrationListener listener);

    void addEventStorageRegistrationListener(EventStorageRegistrationListener listener);

    void removeEventStorageRegistrationListener(EventStorageRegistrationListener listener);

    void addGlobalListener(GlobalListener listener);

    void removeGlobalListener(GlobalListener listener);

    /** Attaches a component; a component already attached is not attached again. */
    void attachComponent(MosesComponent component);

    void detachComponent(MosesComponent component);

    /** Runs the action on the Moses-Main looper. */
    void post(Function0<Unit> action);

    /** Calls onFlush of every GlobalListener on the Moses-Main looper. */
    void dispatchFlush();

    interface EventReporterRegistrationListener {
        void onEventReporterRegistered(String category, EventReporter reporter);

        void onEventReporterUnregistered(String category, EventReporter reporter);
    }

    interface EventStorageRegistrationListener {
        void onEventStorageRegistered(String category, EventStorage storage);

        void onEventStorageUnregistered(String category, EventStorage storage);
    }

    interface GlobalListener {
        void onFlush();
    }
}
