package com.alipay.mobile.streamingrpc.io.stub;

import com.alipay.mobile.streamingrpc.io.grpc.Metadata;

/**
 * Receives a stream's events: initial headers, then each message, then either completion with
 * trailers or an error.
 */
public interface StreamObserver<V> {

    /**
     * on init header
     * @param headers
     */
    void onInitHeaders(Metadata headers);

    /**
     * on msg
     * @param value
     */
    void onNext(V value);

    /**
     * on stream done
     * @param trailers
     */
    void onCompleted(Metadata trailers);

    /**
     * on error
     * @param throwable
     */
    void onError(Throwable throwable);

}
