/*
 * Converts a cancelled Context into a Status that describes why it was cancelled.
 */
package com.alipay.mobile.streamingrpc.io.grpc;

import com.alipay.mobile.streamingrpc.io.adaptor.Preconditions;

import java.util.concurrent.TimeoutException;

public final class Contexts {
    /**
     * Return the {@link Status} which relates to the
     * given cancelled context. If the given context is not cancelled, no
     * status will be returned. If the status cannot be adequately converted,
     * it will be reported as a {@link Status#CANCELLED} code.
     */
    @ExperimentalApi("https://github.com/grpc/grpc-java/issues/1975")
    public static Status statusFromCancelled(Context context) {
        Preconditions.checkNotNull(context, "context must not be null");
        // A context that is not cancelled yields null rather than a status, so callers must check
        // for null.
        if (!context.isCancelled()) {
            return null;
        }
        Throwable cancellationCause = context.cancellationCause();
        if (cancellationCause == null) {
            return Status.CANCELLED.withDescription("com.alipay.mobile.streamingrpc.io.grpc.Context was cancelled without error");
        }
        // Timeouts map to DEADLINE_EXCEEDED and keep the exception's message and cause.
        if (cancellationCause instanceof TimeoutException) {
            return Status.DEADLINE_EXCEEDED.withDescription(cancellationCause.getMessage()).withCause(cancellationCause);
        }
        // When fromThrowable returns UNKNOWN wrapping this exact throwable, the result is
        // relabelled CANCELLED; any other status it yields is returned with the cause attached.
        Status status = Status.fromThrowable(cancellationCause);
        if (Status.Code.UNKNOWN.equals(status.getCode()) && status.getCause() == cancellationCause) {
            return Status.CANCELLED.withDescription("Context cancelled").withCause(cancellationCause);
        }
        return status.withCause(cancellationCause);
    }

    private Contexts() {
    }
}
