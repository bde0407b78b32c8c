// Stand-in for the streaming-RPC SDK's argument checks.
package com.alipay.mobile.streamingrpc.io.adaptor;

public final class Preconditions {
    private Preconditions() {
    }

    public static <T> T checkNotNull(T reference, Object errorMessage) {
        if (reference == null) {
            throw new NullPointerException(String.valueOf(errorMessage));
        }
        return reference;
    }
}
