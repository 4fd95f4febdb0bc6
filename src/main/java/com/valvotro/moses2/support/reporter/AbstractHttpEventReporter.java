package com.valvotro.moses2.support.reporter;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.DefaultConstructorMarker;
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

@Metadata(a = {1, 1, 13}, b = "\0V\n\u0002\u0018\u0002\n\u0002\u0018\u0002\n\u0002\u0018\u0002\n\0\n\u0002\u0010$\n\u0002\u0010\u000e\n\u0002\b\u0002\n\u0002\u0010\u000b\n\u0002\b\u0002\n\u0002\u0018\u0002\n\u0002\b\t\n\u0002\u0010%\n\u0002\u0018\u0002\n\0\n\u0002\u0018\u0002\n\u0002\u0018\u0002\n\0\n\u0002\u0010\u0002\n\u0002\b\u0003\n\u0002\u0010 \n\u0002\u0018\u0002\n\u0002\u0018\u0002\n\u0002\b\r\b&\u0018\u00002\u00020\u00012\u00020\u0002B\u001d\u0012\u0016\b\u0002\u0010\u0003\u001a\u0010\u0012\u0004\u0012\u00020\u0005\u0012\u0004\u0012\u00020\u0005\u0018\u00010\u0004\u00a2\u0006\u0002\u0010\u0006J\u0010\u0010\u001a\u001a\u00020\u001b2\u0006\u0010\u001c\u001a\u00020\u0019H\u0016J \u0010\u001d\u001a\u00020\u001b2\f\u0010\u001e\u001a\b\u0012\u0004\u0012\u00020 0\u001f2\b\u0010\u001c\u001a\u0004\u0018\u00010!H\u0016J\u0012\u0010\"\u001a\u0004\u0018\u00010\u00162\u0006\u0010#\u001a\u00020\u0005H\u0004J\b\u0010$\u001a\u00020\u001bH\u0004J\u0010\u0010%\u001a\u00020\u001b2\u0006\u0010\u0011\u001a\u00020\u000bH\u0016J\u0010\u0010&\u001a\u00020\u001b2\u0006\u0010'\u001a\u00020\bH\u0016J\b\u0010(\u001a\u00020\u001bH\u0016J\u0018\u0010)\u001a\u00020\u001b2\u0006\u0010#\u001a\u00020\u00052\u0006\u0010*\u001a\u00020\u0016H\u0016J\u0010\u0010+\u001a\u00020\u001b2\u0006\u0010\u001c\u001a\u00020\u0019H\u0016J\u001e\u0010,\u001a\u00020\u001b2\f\u0010\u001e\u001a\b\u0012\u0004\u0012\u00020 0\u001f2\u0006\u0010\u001c\u001a\u00020!H\u0016J\u0018\u0010-\u001a\u00020\u001b2\u0006\u0010#\u001a\u00020\u00052\u0006\u0010*\u001a\u00020\u0016H\u0016R\u000e\u0010\u0007\u001a\u00020\bX\u0082\u000e\u00a2\u0006\u0002\n\0R\u000e\u0010\t\u001a\u00020\bX\u0082\u000e\u00a2\u0006\u0002\n\0R\u0010\u0010\n\u001a\u0004\u0018\u00010\u000bX\u0082\u000e\u00a2\u0006\u0002\n\0R\u001f\u0010\u0003\u001a\u0010\u0012\u0004\u0012\u00020\u0005\u0012\u0004\u0012\u00020\u0005\u0018\u00010\u0004\u00a2\u0006\b\n\0\u001a\u0004\b\f\u0010\rR\u0014\u0010\u000e\u001a\u00020\b8VX\u0096\u0004\u00a2\u0006\u0006\u001a\u0004\b\u000e\u0010\u000fR\u0014\u0010\u0010\u001a\u00020\b8VX\u0096\u0004\u00a2\u0006\u0006\u001a\u0004\b\u0010\u0010\u000fR\u0016\u0010\u0011\u001a\u0004\u0018\u00010\u000b8DX\u0084\u0004\u00a2\u0006\u0006\u001a\u0004\b\u0012\u0010\u0013R\u001a\u0010\u0014\u001a\u000e\u0012\u0004\u0012\u00020\u0005\u0012\u0004\u0012\u00020\u00160\u0015X\u0082\u0004\u00a2\u0006\u0002\n\0R\u0014\u0010\u0017\u001a\b\u0012\u0004\u0012\u00020\u00190\u0018X\u0082\u0004\u00a2\u0006\u0002\n\0\u00a8\u0006.", c = {"Lcom/valvotro/moses2/support/reporter/AbstractHttpEventReporter;", "Lcom/valvotro/moses2/reporter/EventReporter;", "Lcom/valvotro/moses2/support/util/ConnectionDetector$ConnectivityListener;", "headers", "", "", "(Ljava/util/Map;)V", "_isEnabled", "", "_isReporting", "_mosesContext", "Lcom/valvotro/moses2/MosesContext;", "getHeaders", "()Ljava/util/Map;", "isEnabled", "()Z", "isReporting", "mosesContext", "getMosesContext", "()Lcom/valvotro/moses2/MosesContext;", "parsers", "", "Lcom/valvotro/moses2/reporter/EventParser;", "stateListeners", "Ljava/util/concurrent/CopyOnWriteArrayList;", "Lcom/valvotro/moses2/reporter/EventReporter$StateListener;", "addStateListener", "", "listener", "doReport", "events", "", "Lcom/valvotro/moses2/event/Event;", "Lcom/valvotro/moses2/reporter/EventReporter$ResultListener;", "findEventParser", "category", "finishReport", "onAttached", "onConnectivityChanged", "connected", "onDetached", "registerParser", "parser", "removeStateListener", "report", "unregisterParser", "moses-support_release"})
public abstract class AbstractHttpEventReporter implements EventReporter, ConnectionDetector.ConnectivityListener {
    private boolean _isEnabled;
    private boolean _isReporting;
    private MosesContext _mosesContext;
    private final Map<String, String> headers;
    private final CopyOnWriteArrayList<EventReporter.StateListener> stateListeners;
    private final Map<String, EventParser> parsers;

    public AbstractHttpEventReporter() {
        this(null, 1, null);
    }

    public AbstractHttpEventReporter(Map<String, String> headers) {
        this.headers = headers;
        this.stateListeners = new CopyOnWriteArrayList();
        this.parsers = new HashMap<>();
    }

    public /* synthetic */ AbstractHttpEventReporter(Map<String, String> map, int i, DefaultConstructorMarker defaultConstructorMarker) {
        this((i & 1) != 0 ? null : map);
    }

    public void addStateListener(EventReporter.StateListener listener) {
        Intrinsics.b(listener, "listener");
        this.stateListeners.add(listener);
        final MosesContext mosesContext = getMosesContext();
        if (mosesContext != null) {
            @Metadata(a = {1, 1, 13}, b = "\0\b\n\0\n\u0002\u0010\u0002\n\0\u0010\0\u001a\u00020\u0001H\n\u00a2\u0006\u0002\b\u0002", c = {"<anonymous>", "", "invoke"})
            final class _addStateListener$1 extends Lambda implements Function0 {
                final EventReporter.StateListener $listener;

                _addStateListener$1(EventReporter.StateListener listener) {
                    super(0);
                    this.$listener = listener;
                }

                @Override
                public Object invoke() {
                    invoke_2();
                    return Unit.INSTANCE;
                }

                public final void invoke_2() {
                    $listener.onReporterStateChanged(AbstractHttpEventReporter.this, AbstractHttpEventReporter.this._isEnabled);
                }
            }
            mosesContext.post((Function0) new _addStateListener$1(listener));
        }
    }

    public void doReport(List<? extends Event> events, EventReporter.ResultListener listener) {
        Intrinsics.b(events, "events");
    }

    protected final EventParser findEventParser(String category) {
        Intrinsics.b(category, "category");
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
        Intrinsics.b(mosesContext, "mosesContext");
        this._mosesContext = mosesContext;
        ConnectionDetector.INSTANCE.addConnectivityListener((ConnectionDetector.ConnectivityListener) this);
    }

    public void onConnectivityChanged(boolean connected) {
        if (this._isEnabled != connected) {
            this._isEnabled = connected;
            final MosesContext mosesContext = getMosesContext();
            if (mosesContext != null) {
                @Metadata(a = {1, 1, 13}, b = "\0\b\n\0\n\u0002\u0010\u0002\n\0\u0010\0\u001a\u00020\u0001H\n\u00a2\u0006\u0002\b\u0002", c = {"<anonymous>", "", "invoke"})
                final class _onConnectivityChanged$1 extends Lambda implements Function0 {
                    _onConnectivityChanged$1() {
                        super(0);
                    }

                    @Override
                    public Object invoke() {
                        invoke_2();
                        return Unit.INSTANCE;
                    }

                    public final void invoke_2() {
                        for (EventReporter.StateListener it : AbstractHttpEventReporter.this.stateListeners) {
                            it.onReporterStateChanged(AbstractHttpEventReporter.this, AbstractHttpEventReporter.this._isEnabled);
                        }
                    }
                }
                mosesContext.post((Function0) new _onConnectivityChanged$1());
            }
        }
    }

    public void onDetached() {
        ConnectionDetector.INSTANCE.removeConnectivityListener((ConnectionDetector.ConnectivityListener) this);
        this.stateListeners.clear();
    }

    public void registerParser(String category, EventParser parser) throws Throwable {
        Intrinsics.b(category, "category");
        Intrinsics.b(parser, "parser");
        if (this.parsers.get(category) != null) {
            throw ((Throwable) new IllegalArgumentException("Parser for category " + category + " already exists"));
        }
        this.parsers.put(category, parser);
    }

    public void removeStateListener(EventReporter.StateListener listener) {
        Intrinsics.b(listener, "listener");
        this.stateListeners.remove(listener);
    }

    public synchronized void report(List<? extends Event> events, EventReporter.ResultListener listener) {
        Intrinsics.b(events, "events");
        Intrinsics.b(listener, "listener");
        if (events.isEmpty()) {
            listener.onReportSuccess(events);
        } else if (this._isEnabled && !this._isReporting) {
            this._isReporting = true;
            try {
                doReport(events, listener);
            } catch (Exception e) {
                MosesLogger.Companion.error("Report error:", e);
                finishReport();
            }
        } else {
            listener.onReportFailure(events);
        }
    }

    public void unregisterParser(String category, EventParser parser) {
        Intrinsics.b(category, "category");
        Intrinsics.b(parser, "parser");
        this.parsers.remove(category);
    }
}
