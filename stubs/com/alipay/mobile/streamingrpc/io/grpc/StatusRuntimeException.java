// Stand-in for the streaming-RPC SDK's failed-call exception: the status and trailers of the closed call.
package com.alipay.mobile.streamingrpc.io.grpc;

public class StatusRuntimeException extends RuntimeException {
    private final Status status;
    private final Metadata trailers;

    public StatusRuntimeException(Status status, Metadata trailers) {
        super(status.getCode() + (status.getDescription() == null ? "" : ": " + status.getDescription()), status.getCause());
        this.status = status;
        this.trailers = trailers;
    }

    public Status getStatus() { return status; }

    public Metadata getTrailers() { return trailers; }
}
