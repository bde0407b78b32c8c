// Stand-in for the streaming-RPC SDK's call status (a relocated gRPC Status): a code, a description and a cause.
package com.alipay.mobile.streamingrpc.io.grpc;

public final class Status {
    public enum Code {
        OK(0), CANCELLED(1), UNKNOWN(2), INVALID_ARGUMENT(3), DEADLINE_EXCEEDED(4), NOT_FOUND(5),
        ALREADY_EXISTS(6), PERMISSION_DENIED(7), RESOURCE_EXHAUSTED(8), FAILED_PRECONDITION(9), ABORTED(10),
        OUT_OF_RANGE(11), UNIMPLEMENTED(12), INTERNAL(13), UNAVAILABLE(14), DATA_LOSS(15), UNAUTHENTICATED(16);

        private final int value;

        Code(int value) { this.value = value; }

        public int value() { return value; }

        /**
         * Makes a new Status on each call, where gRPC's toStatus hands back one shared instance
         * per code.
         */
        public Status toStatus() { return new Status(this, null, null); }
    }

    public static final Status OK = Code.OK.toStatus();
    public static final Status CANCELLED = Code.CANCELLED.toStatus();
    public static final Status UNKNOWN = Code.UNKNOWN.toStatus();
    public static final Status DEADLINE_EXCEEDED = Code.DEADLINE_EXCEEDED.toStatus();
    public static final Status UNAVAILABLE = Code.UNAVAILABLE.toStatus();
    public static final Status UNAUTHENTICATED = Code.UNAUTHENTICATED.toStatus();

    private final Code code;
    private final String description;
    private final Throwable cause;

    private Status(Code code, String description, Throwable cause) {
        this.code = code;
        this.description = description;
        this.cause = cause;
    }

    public Code getCode() { return code; }

    public String getDescription() { return description; }

    public Throwable getCause() { return cause; }

    public boolean isOk() { return code == Code.OK; }

    public Status withDescription(String description) { return new Status(code, description, cause); }

    public Status withCause(Throwable cause) { return new Status(code, description, cause); }

    public StatusRuntimeException asRuntimeException(Metadata trailers) {
        return new StatusRuntimeException(this, trailers);
    }

    /** The status carried by the throwable or one of its causes, else UNKNOWN with the throwable as cause. */
    public static Status fromThrowable(Throwable t) {
        // Looks only for StatusRuntimeException; gRPC also takes the status of a StatusException
        // found in the chain.
        for (Throwable cause = t; cause != null; cause = cause.getCause()) {
            if (cause instanceof StatusRuntimeException) {
                return ((StatusRuntimeException) cause).getStatus();
            }
        }
        return UNKNOWN.withCause(t);
    }

    public static Metadata trailersFromThrowable(Throwable t) {
        for (Throwable cause = t; cause != null; cause = cause.getCause()) {
            if (cause instanceof StatusRuntimeException) {
                return ((StatusRuntimeException) cause).getTrailers();
            }
        }
        return null;
    }

    @Override
    public String toString() { return "Status{code=" + code + ", description=" + description + "}"; }
}
