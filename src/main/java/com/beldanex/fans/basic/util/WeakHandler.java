/*
 * Posts runnables to an Android Handler while the message queue holds only weak references to
 * them; the strong reference lives in a doubly linked list rooted at head. postDelayed wraps a
 * runnable in a RunnableNode, links it before head and posts the node's WeakRunnable. When the
 * message runs, the WeakRunnable unlinks its node and then calls the runnable. removeRunnable
 * instead finds the node by identity, unlinks it and removes its WeakRunnable from the queue. All
 * nodes share this handler's one lock.
 */
package com.beldanex.fans.basic.util;

import android.os.Handler;
import android.os.Message;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.VisibleForTesting;

import com.alipay.instantrun.ChangeQuickRedirect;
import com.alipay.instantrun.PatchProxy;
import com.alipay.instantrun.PatchProxyResult;

import java.lang.ref.WeakReference;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

public class WeakHandler {
    public static ChangeQuickRedirect 支Asm;
    @VisibleForTesting
    public final RunnableNode head;
    /**
     * Shared by every node this handler creates, so prepend, unlink and findAndUnlink exclude each
     * other across the whole list.
     */
    public Lock lock = new ReentrantLock();
    public final Handler.Callback callback;
    /**
     * Built through Handler's no-argument constructor, so it is tied to the Looper of the thread
     * that creates this WeakHandler.
     */
    public final CallbackHandler handler;

    public WeakHandler() {
        this.head = new RunnableNode(this.lock, null);
        this.callback = null;
        this.handler = new CallbackHandler();
    }

    /**
     * Returns what Handler.postDelayed reports for the wrapper; callers keep the original runnable
     * and pass that same instance to removeRunnable later.
     */
    public final boolean postDelayed(Runnable runnable, long delayMillis) {
        if (支Asm != null) {
            PatchProxyResult proxy = PatchProxy.proxy(new Object[]{runnable, new Long(delayMillis)}, this, 支Asm, false, "1302", new Class[]{Runnable.class, Long.TYPE}, Boolean.TYPE);
            if (proxy.isSupported) {
                return ((Boolean) proxy.result).booleanValue();
            }
        }
        return this.handler.postDelayed(wrapRunnable(runnable), delayMillis);
    }

    /**
     * Cancels only the newest pending post of this exact instance, compared with ==, so if a
     * runnable was posted twice, one call cancels one of them. Does nothing when no linked node
     * holds it, for example after it has already run.
     */
    public final void removeRunnable(Runnable runnable) {
        if (支Asm == null || !PatchProxy.proxy(new Object[]{runnable}, this, 支Asm, false, "1304", new Class[]{Runnable.class}, Void.TYPE).isSupported) {
            WeakRunnable weakRunnable = this.head.findAndUnlink(runnable);
            if (weakRunnable != null) {
                this.handler.removeCallbacks(weakRunnable);
            }
        }
    }

    public final void removeAllMessages(Object token) {
        if (支Asm == null || !PatchProxy.proxy(new Object[]{token}, this, 支Asm, false, "1315", new Class[]{Object.class}, Void.TYPE).isSupported) {
            // A null token removes every pending callback and message on this handler.
            this.handler.removeCallbacksAndMessages(token);
        }
    }

    /**
     * Links a new node before head and returns its WeakRunnable, which is what enters the message
     * queue; the node keeps the runnable reachable until it is unlinked.
     */
    public final WeakRunnable wrapRunnable(@NonNull Runnable runnable) {
        if (支Asm != null) {
            PatchProxyResult proxy = PatchProxy.proxy(new Object[]{runnable}, this, 支Asm, false, "1319", new Class[]{Runnable.class}, WeakRunnable.class);
            if (proxy.isSupported) {
                return (WeakRunnable) proxy.result;
            }
        }
        if (runnable == null) {
            throw new NullPointerException("Runnable can't be null");
        }
        RunnableNode runnableNode = new RunnableNode(this.lock, runnable);
        this.head.prepend(runnableNode);
        return runnableNode.weakRunnable;
    }

    /**
     * Both references are weak. If the list holding the node and runnable becomes unreachable, the
     * queued message still runs but finds nothing and does nothing.
     */
    public static class WeakRunnable implements Runnable {
        public static ChangeQuickRedirect 支Asm;
        private final WeakReference<Runnable> mDelegate;
        private final WeakReference<RunnableNode> mReference;

        public WeakRunnable(WeakReference<Runnable> delegate, WeakReference<RunnableNode> reference) {
            this.mDelegate = delegate;
            this.mReference = reference;
        }

        @Override // java.lang.Runnable
        public void run() {
            if (支Asm == null || !PatchProxy.proxy(new Object[0], this, 支Asm, false, "1324", new Class[0], Void.TYPE).isSupported) {
                Runnable runnable = this.mDelegate.get();
                RunnableNode runnableNode = this.mReference.get();
                // Unlinking before running means the node is gone even if run throws, and a
                // removeRunnable call made from inside run finds nothing to cancel.
                if (runnableNode != null) {
                    runnableNode.unlink();
                }
                if (runnable != null) {
                    runnable.run();
                }
            }
        }
    }

    /**
     * Strong holder of one runnable inside the list; next points toward head and previous toward
     * older nodes.
     */
    public static class RunnableNode {
        public static ChangeQuickRedirect 支Asm;
        @NonNull
        public final Runnable runnable;
        @Nullable
        public RunnableNode next;
        @Nullable
        public RunnableNode previous;
        @NonNull
        public Lock lock;
        @NonNull
        public final WeakRunnable weakRunnable;

        public RunnableNode(@NonNull Lock lock, @NonNull Runnable runnable) {
            this.runnable = runnable;
            this.lock = lock;
            this.weakRunnable = new WeakRunnable(new WeakReference(runnable), new WeakReference(this));
        }

        /**
         * Inserts runnableNode directly before this node. Called on head with A and then B, it
         * leaves head.previous = B, B.previous = A, A.next = B and B.next = head.
         */
        public void prepend(@NonNull RunnableNode runnableNode) {
            if (支Asm == null || !PatchProxy.proxy(new Object[]{runnableNode}, this, 支Asm, false, "1321", new Class[]{RunnableNode.class}, Void.TYPE).isSupported) {
                this.lock.lock();
                try {
                    if (this.previous != null) {
                        this.previous.next = runnableNode;
                    }
                    runnableNode.previous = this.previous;
                    this.previous = runnableNode;
                    runnableNode.next = this;
                } finally {
                    this.lock.unlock();
                }
            }
        }

        /**
         * Joins its neighbours to each other and clears its own links. On a node that is already
         * unlinked this changes nothing and still returns the WeakRunnable.
         */
        public WeakRunnable unlink() {
            if (支Asm != null) {
                PatchProxyResult proxy = PatchProxy.proxy(new Object[0], this, 支Asm, false, "1320", new Class[0], WeakRunnable.class);
                if (proxy.isSupported) {
                    return (WeakRunnable) proxy.result;
                }
            }
            this.lock.lock();
            try {
                if (this.next != null) {
                    this.next.previous = this.previous;
                }
                if (this.previous != null) {
                    this.previous.next = this.next;
                }
                this.next = null;
                this.previous = null;
                this.lock.unlock();
                return this.weakRunnable;
            } catch (Throwable th) {
                this.lock.unlock();
                throw th;
            }
        }

        @Nullable
        public WeakRunnable findAndUnlink(Runnable runnable) {
            if (支Asm != null) {
                PatchProxyResult proxy = PatchProxy.proxy(new Object[]{runnable}, this, 支Asm, false, "1322", new Class[]{Runnable.class}, WeakRunnable.class);
                if (proxy.isSupported) {
                    return (WeakRunnable) proxy.result;
                }
            }
            this.lock.lock();
            try {
                for (RunnableNode runnableNode = this.previous; runnableNode != null; runnableNode = runnableNode.previous) {
                    if (runnableNode.runnable == runnable) {
                        return runnableNode.unlink();
                    }
                }
                return null;
            } finally {
                this.lock.unlock();
            }
        }
    }

    public static class CallbackHandler extends Handler {
        public static ChangeQuickRedirect 支Asm;
        public final WeakReference<Handler.Callback> callbackRef = null;

        @Override // android.os.Handler
        public void handleMessage(@NonNull Message message) {
            Handler.Callback callback;
            if (支Asm == null || !PatchProxy.proxy(new Object[]{message}, this, 支Asm, false, "1323", new Class[]{Message.class}, Void.TYPE).isSupported) {
                if (this.callbackRef != null && (callback = this.callbackRef.get()) != null) {
                    callback.handleMessage(message);
                }
            }
        }
    }
}
