// Stand-in for the streaming-RPC SDK's call helpers: a bidirectional call seen as two stream observers
// (what the caller sends, what the server answers).
package com.alipay.mobile.streamingrpc.io.stub;

import com.alipay.mobile.streamingrpc.io.grpc.ClientCall;
import com.alipay.mobile.streamingrpc.io.grpc.Metadata;
import com.alipay.mobile.streamingrpc.io.grpc.Status;

public final class ClientCalls {
    private ClientCalls() {
    }

    public static <ReqT, RespT> StreamObserver<ReqT> asyncBidiStreamingCall(final ClientCall<ReqT, RespT> call,
            final StreamObserver<RespT> responseObserver) {
        call.start(new ClientCall.Listener<RespT>() {
            @Override
            public void onHeaders(Metadata headers) {
                responseObserver.onInitHeaders(headers);
            }

            @Override
            public void onMessage(RespT message) {
                responseObserver.onNext(message);
            }

            @Override
            public void onClose(Status status, Metadata trailers) {
                if (status.isOk()) {
                    responseObserver.onCompleted(trailers);
                } else {
                    responseObserver.onError(status.asRuntimeException(trailers));
                }
            }
        }, new Metadata());
        // Only one reply is ever requested; gRPC's version asks for another after each delivered
        // message.
        call.request(1);
        return new StreamObserver<ReqT>() {
            public void onInitHeaders(Metadata headers) {
            }

            public void onNext(ReqT value) {
                call.sendMessage(value);
            }

            public void onCompleted(Metadata trailers) {
                call.halfClose();
            }

            public void onError(Throwable throwable) {
                call.cancel("Cancelled by client with StreamObserver.onError()", throwable);
            }
        };
    }
}
