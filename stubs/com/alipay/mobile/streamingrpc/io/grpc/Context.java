// Stand-in for the streaming-RPC SDK's call context (a relocated gRPC Context): whether, and why, it was cancelled.
package com.alipay.mobile.streamingrpc.io.grpc;

public class Context {
    public static final Context ROOT = new Context();

    /** A context its owner can cancel, giving the cause. */
    public static final class CancellableContext extends Context {
        public boolean cancel(Throwable cause) {
            if (cancelled) {
                return false;
            }
            this.cause = cause;
            cancelled = true;
            return true;
        }
    }

    volatile boolean cancelled;
    volatile Throwable cause;

    public CancellableContext withCancellation() {
        return new CancellableContext();
    }

    public boolean isCancelled() {
        return cancelled;
    }

    public Throwable cancellationCause() {
        return cause;
    }
}
