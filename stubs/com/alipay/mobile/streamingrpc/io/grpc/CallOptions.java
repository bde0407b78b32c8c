// Stand-in for the streaming-RPC SDK's per-call options (a relocated gRPC CallOptions): compression and keyed options.
package com.alipay.mobile.streamingrpc.io.grpc;

import java.util.HashMap;
import java.util.Map;

/**
 * Holds only a compressor name and keyed options; gRPC's CallOptions also carries a deadline, an
 * executor, credentials and other settings.
 */
public final class CallOptions {
    public static final CallOptions DEFAULT = new CallOptions(null, new HashMap<Key<?>, Object>());

    public static final class Key<T> {
        private final String name;
        private final T defaultValue;

        private Key(String name, T defaultValue) {
            this.name = name;
            this.defaultValue = defaultValue;
        }

        public static <T> Key<T> createWithDefault(String name, T defaultValue) {
            return new Key<>(name, defaultValue);
        }

        public T getDefault() { return defaultValue; }

        @Override
        public String toString() { return name; }
    }

    private final String compressorName;
    private final Map<Key<?>, Object> options;

    private CallOptions(String compressorName, Map<Key<?>, Object> options) {
        this.compressorName = compressorName;
        this.options = options;
    }

    public CallOptions withCompression(String compressorName) {
        return new CallOptions(compressorName, options);
    }

    public String getCompressor() { return compressorName; }

    public <T> CallOptions withOption(Key<T> key, T value) {
        Map<Key<?>, Object> copy = new HashMap<>(options);
        copy.put(key, value);
        return new CallOptions(compressorName, copy);
    }

    @SuppressWarnings("unchecked")
    public <T> T getOption(Key<T> key) {
        return options.containsKey(key) ? (T) options.get(key) : key.getDefault();
    }
}
