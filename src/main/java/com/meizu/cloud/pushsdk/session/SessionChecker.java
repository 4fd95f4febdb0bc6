/*
 * Handles push sessions off the caller's thread and starts a periodic session check. The
 * constructor sizes the shared task dispatcher from the inherited thread count, then starts the
 * check. handleSession queues each message on that dispatcher, where the parent's handling runs.
 */
package com.meizu.cloud.pushsdk.session;

import com.meizu.cloud.pushsdk.core.executor.pool.TaskDispatcher;
import com.meizu.cloud.pushsdk.core.message.Message;
import com.meizu.cloud.pushsdk.core.session.BaseSessionManager;
import com.meizu.cloud.pushsdk.core.session.BaseSessionManager.SessionConfig;
import com.meizu.cloud.pushsdk.core.util.Logger;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;

public class SessionChecker extends BaseSessionManager {
    private static final String TAG = SessionChecker.class.getSimpleName();
    /**
     * Static, so the first instance with checking enabled creates it, and later instances skip
     * scheduling their own check.
     */
    private static ScheduledExecutorService scheduler;

    public SessionChecker(SessionConfig sessionConfig) {
        super(sessionConfig);
        TaskDispatcher.setThreadCount(threadCount);
        startSessionCheck();
    }

    @Override
    public void handleSession(final Message message, final boolean newSession) {
        TaskDispatcher.execute(new Runnable() {
            @Override
            public void run() {
                SessionChecker.super.handleSession(message, newSession);
            }
        });
    }

    //启动定时服务
    public void startSessionCheck() {
        if (scheduler == null && sessionCheckEnabled) {
            Logger.debug(TAG, "Session checking has been resumed.");
            scheduler = Executors.newSingleThreadScheduledExecutor();
            // The first run waits one full interval, then a task bound to this instance's session
            // repeats every interval.
            scheduler.scheduleAtFixedRate(new SessionCheckTask(this, session), sessionCheckInterval, sessionCheckInterval, timeUnit);
        }
    }
}
