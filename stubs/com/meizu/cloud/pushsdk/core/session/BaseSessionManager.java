// Stand-in for the push SDK core's session manager (the SDK itself is not served): a small working
// replacement written from SessionChecker's calls. Keeps one session that messages open and keep
// alive, and that ends once it has been idle for the configured timeout.
package com.meizu.cloud.pushsdk.core.session;

import com.meizu.cloud.pushsdk.core.message.Message;
import com.meizu.cloud.pushsdk.core.util.Logger;

import java.util.concurrent.TimeUnit;

public class BaseSessionManager {
    private static final String TAG = "BaseSessionManager";

    protected final int threadCount;
    protected final boolean sessionCheckEnabled;
    protected final long sessionCheckInterval;
    protected final TimeUnit timeUnit;
    protected final Session session;

    public BaseSessionManager(SessionConfig sessionConfig) {
        this.threadCount = sessionConfig.threadCount;
        this.sessionCheckEnabled = sessionConfig.sessionCheckEnabled;
        this.sessionCheckInterval = sessionConfig.sessionCheckInterval;
        this.timeUnit = sessionConfig.timeUnit;
        this.session = new Session(sessionConfig.timeUnit.toMillis(sessionConfig.sessionTimeout));
    }

    public Session getSession() {
        return session;
    }

    /**
     * Counts message into the session. An expired session is ended first; a new session is opened
     * when none is active or when newSession is true.
     */
    public void handleSession(Message message, boolean newSession) {
        synchronized (session) {
            long now = System.currentTimeMillis();
            if (session.isExpired(now)) {
                onSessionExpired(session);
            }
            if (newSession || !session.active) {
                session.id++;
                session.active = true;
                session.messageCount = 0;
                Logger.debug(TAG, "Session " + session.id + " started.");
            }
            session.lastActiveTime = now;
            session.messageCount++;
            session.lastMessage = message;
        }
    }

    /** Ends an expired session. */
    public void onSessionExpired(Session expired) {
        synchronized (expired) {
            expired.active = false;
            Logger.debug(TAG, "Session " + expired.id + " expired after " + expired.messageCount + " message(s).");
        }
    }

    public static class SessionConfig {
        final int threadCount;
        final boolean sessionCheckEnabled;
        final long sessionCheckInterval;
        final long sessionTimeout;
        final TimeUnit timeUnit;

        /** sessionCheckInterval and sessionTimeout are in timeUnit. */
        public SessionConfig(int threadCount, boolean sessionCheckEnabled, long sessionCheckInterval,
                             long sessionTimeout, TimeUnit timeUnit) {
            this.threadCount = threadCount;
            this.sessionCheckEnabled = sessionCheckEnabled;
            this.sessionCheckInterval = sessionCheckInterval;
            this.sessionTimeout = sessionTimeout;
            this.timeUnit = timeUnit;
        }
    }

    /** The current session; guarded by its own lock. */
    public static class Session {
        final long timeoutMillis;
        int id;
        boolean active;
        long lastActiveTime;
        int messageCount;
        Message lastMessage;

        Session(long timeoutMillis) {
            this.timeoutMillis = timeoutMillis;
        }

        /** True when the session is active and has been idle for the timeout or longer. */
        public synchronized boolean isExpired(long now) {
            return active && now - lastActiveTime >= timeoutMillis;
        }

        public synchronized int getId() {
            return id;
        }

        public synchronized boolean isActive() {
            return active;
        }

        public synchronized int getMessageCount() {
            return messageCount;
        }

        public synchronized Message getLastMessage() {
            return lastMessage;
        }
    }
}
