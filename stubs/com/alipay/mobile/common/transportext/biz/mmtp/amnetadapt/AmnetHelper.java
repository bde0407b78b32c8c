// Stand-in for the amnet long-link SDK's manager. The long-link server is not rebuilt: a stream request is
// answered, on another thread after a short link attempt, with a final error to the general listeners.
package com.alipay.mobile.common.transportext.biz.mmtp.amnetadapt;

import com.alipay.mobile.common.amnet.api.AcceptDataListener;
import com.alipay.mobile.common.amnet.api.AmnetListenerAdpter;

import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public final class AmnetHelper {
    /** The link's result code when it cannot be opened. */
    public static final int RESULT_LINK_UNAVAILABLE = 14;
    private static final long LINK_ATTEMPT_MS = 300;
    private static final AmnetManager MANAGER = new AmnetManager();

    private AmnetHelper() {
    }

    public static AmnetManager getAmnetManager() {
        return MANAGER;
    }

    public static final class AmnetManager {
        private final List<AmnetListenerAdpter> listeners = new CopyOnWriteArrayList<>();
        private volatile AcceptDataListener streamingListener;

        public void addGeneraEventListener(AmnetListenerAdpter listener) {
            listeners.add(listener);
        }

        public void setStreamingAcceptDataListener(AcceptDataListener listener) {
            streamingListener = listener;
        }

        /** Sends a stream's request; with no link it fails. */
        public void postStream(final long receipt, final String target) {
            new Thread(() -> {
                try {
                    Thread.sleep(LINK_ATTEMPT_MS);
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                }
                for (AmnetListenerAdpter listener : listeners) {
                    listener.onFinalErrorEvent(receipt, RESULT_LINK_UNAVAILABLE,
                            "long link unavailable: " + target, Collections.<String, String>emptyMap());
                }
            }, "amnet-" + receipt).start();
        }
    }
}
