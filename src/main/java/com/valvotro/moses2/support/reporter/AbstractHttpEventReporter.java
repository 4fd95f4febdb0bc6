package com.valvotro.moses2.support.reporter;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;
import kotlin.Metadata;
import kotlin.Unit;

import com.valvotro.moses2.MosesContext;
import com.valvotro.moses2.MosesLogger;
import com.valvotro.moses2.event.Event;
import com.valvotro.moses2.reporter.EventParser;
import com.valvotro.moses2.reporter.EventReporter;
import com.valvotro.moses2.support.util.ConnectionDetector;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

public abstract class AbstractHttpEventReporter implements EventReporter, ConnectionDetector.ConnectivityListener {
    private boolean _isEnabled;
    private boolean _isReporting;
    private MosesContext _mosesContext;
    private final Map<String, String> headers;
    private final CopyOnWriteArrayList<EventReporter.StateListener> stateListeners;
    private final Map<String, EventParser> parsers;

    public AbstractHttpEventReporter() {
        this(null);
    }

    public AbstractHttpEventReporter(Map<String, String> headers) {
        this.headers = headers;
        this.stateListeners = new CopyOnWriteArrayList<>();
        this.parsers = new HashMap<>();
    }

    public void addStateListener(EventReporter.StateListener listener) {
        Intrinsics.checkParameterIsNotNull(listener, "listener");
        this.stateListeners.add(listener);
        final MosesContext mosesContext = getMosesContext();
        if (mosesContext != null) {
            @Metadata(mv = {1, 1, 13}, d1 = "\0\b\n\0\n\u0002\u0010\u0002\n\0\u0010\0\u001a\u00020\u0001H\n\u00a2\u0006\u0002\b\u0002", d2 = {"<anonymous>", "", "invoke"})
            final class NotifyListenerTask extends Lambda implements Function0 {
                final EventReporter.StateListener listener;

                NotifyListenerTask(EventReporter.StateListener listener) {
                    super(0);
                    this.listener = listener;
                }

                @Override
                public Object invoke() {
                    notifyListener();
                    return Unit.INSTANCE;
                }

                public final void notifyListener() {
                    listener.onReporterStateChanged(AbstractHttpEventReporter.this, AbstractHttpEventReporter.this._isEnabled);
                }
            }
            mosesContext.post(new NotifyListenerTask(listener));
        }
    }

    public void doReport(List<? extends Event> events, EventReporter.ResultListener listener) {
        Intrinsics.checkParameterIsNotNull(events, "events");
    }

    protected final EventParser findEventParser(String category) {
        Intrinsics.checkParameterIsNotNull(category, "category");
        return this.parsers.get(category);
    }

    protected final void finishReport() {
        this._isReporting = false;
    }

    public final Map<String, String> getHeaders() {
        return this.headers;
    }

    protected final MosesContext getMosesContext() {
        return this._mosesContext;
    }

    public boolean isEnabled() {
        return this._isEnabled;
    }

    public boolean isReporting() {
        return this._isReporting;
    }

    public void onAttached(MosesContext mosesContext) {
        Intrinsics.checkParameterIsNotNull(mosesContext, "mosesContext");
        this._mosesContext = mosesContext;
        ConnectionDetector.INSTANCE.addConnectivityListener(this);
    }

    public void onConnectivityChanged(boolean connected) {
        if (this._isEnabled != connected) {
            this._isEnabled = connected;
            final MosesContext mosesContext = getMosesContext();
            if (mosesContext != null) {
                @Metadata(mv = {1, 1, 13}, d1 = "\0\b\n\0\n\u0002\u0010\u0002\n\0\u0010\0\u001a\u00020\u0001H\n\u00a2\u0006\u0002\b\u0002", d2 = {"<anonymous>", "", "invoke"})
                final class NotifyListenersTask extends Lambda implements Function0 {
                    NotifyListenersTask() {
                        super(0);
                    }

                    @Override
                    public Object invoke() {
                        notifyListeners();
                        return Unit.INSTANCE;
                    }

                    public final void notifyListeners() {
                        for (EventReporter.StateListener it : AbstractHttpEventReporter.this.stateListeners) {
                            it.onReporterStateChanged(AbstractHttpEventReporter.this, AbstractHttpEventReporter.this._isEnabled);
                        }
                    }
                }
                mosesContext.post(new NotifyListenersTask());
            }
        }
    }

    public void onDetached() {
        ConnectionDetector.INSTANCE.removeConnectivityListener(this);
        this.stateListeners.clear();
    }

    public void registerParser(String category, EventParser parser) {
        Intrinsics.checkParameterIsNotNull(category, "category");
        Intrinsics.checkParameterIsNotNull(parser, "parser");
        if (this.parsers.get(category) != null) {
            throw new IllegalArgumentException("Parser for category " + category + " already exists");
        }
        this.parsers.put(category, parser);
    }

    public void removeStateListener(EventReporter.StateListener listener) {
        Intrinsics.checkParameterIsNotNull(listener, "listener");
        this.stateListeners.remove(listener);
    }

    public synchronized void report(List<? extends Event> events, EventReporter.ResultListener listener) {
        Intrinsics.checkParameterIsNotNull(events, "events");
        Intrinsics.checkParameterIsNotNull(listener, "listener");
        if (events.isEmpty()) {
            listener.onReportSuccess(events);
        } else if (this._isEnabled && !this._isReporting) {
            this._isReporting = true;
            try {
                doReport(events, listener);
            } catch (Exception e) {
                MosesLogger.Companion.error("Report error:", e);
                finishReport();
                listener.onReportFailure(events);
            }
        } else {
            listener.onReportFailure(events);
        }
    }

    public void unregisterParser(String category, EventParser parser) {
        Intrinsics.checkParameterIsNotNull(category, "category");
        Intrinsics.checkParameterIsNotNull(parser, "parser");
        this.parsers.remove(category);
    }
}
