// Stand-in for the streaming-RPC SDK's method description (a relocated gRPC MethodDescriptor): type, full name
// and the two marshallers.
package com.alipay.mobile.streamingrpc.io.grpc;

public final class MethodDescriptor<ReqT, RespT> {
    public enum MethodType { UNARY, CLIENT_STREAMING, SERVER_STREAMING, BIDI_STREAMING, UNKNOWN }

    public interface Marshaller<T> {
        byte[] stream(T value);

        T parse(byte[] bytes);
    }

    private final MethodType type;
    private final String fullMethodName;
    private final Marshaller<ReqT> requestMarshaller;
    private final Marshaller<RespT> responseMarshaller;
    private final boolean sampledToLocalTracing;

    /**
     * Takes the builder's fields unchecked, so missing ones stay null; gRPC's MethodDescriptor
     * rejects a null type, name or marshaller with a NullPointerException.
     */
    private MethodDescriptor(Builder<ReqT, RespT> b) {
        this.type = b.type;
        this.fullMethodName = b.fullMethodName;
        this.requestMarshaller = b.requestMarshaller;
        this.responseMarshaller = b.responseMarshaller;
        this.sampledToLocalTracing = b.sampledToLocalTracing;
    }

    /**
     * A null part becomes the text null here; gRPC throws NullPointerException instead.
     */
    public static String generateFullMethodName(String fullServiceName, String methodName) {
        return fullServiceName + "/" + methodName;
    }

    public static <ReqT, RespT> Builder<ReqT, RespT> newBuilder() { return new Builder<>(); }

    public MethodType getType() { return type; }

    public String getFullMethodName() { return fullMethodName; }

    public Marshaller<ReqT> getRequestMarshaller() { return requestMarshaller; }

    public Marshaller<RespT> getResponseMarshaller() { return responseMarshaller; }

    public boolean isSampledToLocalTracing() { return sampledToLocalTracing; }

    public static final class Builder<ReqT, RespT> {
        private MethodType type;
        private String fullMethodName;
        private Marshaller<ReqT> requestMarshaller;
        private Marshaller<RespT> responseMarshaller;
        private boolean sampledToLocalTracing;

        public Builder<ReqT, RespT> setType(MethodType type) { this.type = type; return this; }

        public Builder<ReqT, RespT> setFullMethodName(String name) { this.fullMethodName = name; return this; }

        public Builder<ReqT, RespT> setRequestMarshaller(Marshaller<ReqT> m) { this.requestMarshaller = m; return this; }

        public Builder<ReqT, RespT> setResponseMarshaller(Marshaller<RespT> m) { this.responseMarshaller = m; return this; }

        public Builder<ReqT, RespT> setSampledToLocalTracing(boolean value) { this.sampledToLocalTracing = value; return this; }

        public MethodDescriptor<ReqT, RespT> build() { return new MethodDescriptor<>(this); }
    }
}
