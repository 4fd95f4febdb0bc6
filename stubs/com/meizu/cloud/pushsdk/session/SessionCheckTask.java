// Stand-in for the push SDK's periodic session check (the SDK itself is not served): a small working
// replacement written from SessionChecker's calls. Hands an expired session to its manager.
package com.meizu.cloud.pushsdk.session;

import com.meizu.cloud.pushsdk.core.session.BaseSessionManager;
import com.meizu.cloud.pushsdk.core.session.BaseSessionManager.Session;

public class SessionCheckTask implements Runnable {
    private final BaseSessionManager sessionManager;
    private final Session session;

    public SessionCheckTask(BaseSessionManager sessionManager, Session session) {
        this.sessionManager = sessionManager;
        this.session = session;
    }

    @Override
    public void run() {
        synchronized (session) {
            if (session.isExpired(System.currentTimeMillis())) {
                sessionManager.onSessionExpired(session);
            }
        }
    }
}
