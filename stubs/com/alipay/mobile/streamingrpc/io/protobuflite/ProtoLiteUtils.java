// Stand-in for the streaming-RPC SDK's protobuf marshaller: Wire messages to bytes and back.
package com.alipay.mobile.streamingrpc.io.protobuflite;

import com.alipay.mobile.streamingrpc.io.grpc.MethodDescriptor;
import com.squareup.wire.Message;
import com.squareup.wire.Wire;

import java.io.IOException;

public final class ProtoLiteUtils {
    private ProtoLiteUtils() {
    }

    public static <T extends Message> MethodDescriptor.Marshaller<T> marshaller(final Class<T> type) {
        return new MethodDescriptor.Marshaller<T>() {
            public byte[] stream(T value) {
                return value.toByteArray();
            }

            public T parse(byte[] bytes) {
                try {
                    return new Wire().parseFrom(bytes, type);
                } catch (IOException e) {
                    throw new IllegalArgumentException(e);
                }
            }
        };
    }
}
