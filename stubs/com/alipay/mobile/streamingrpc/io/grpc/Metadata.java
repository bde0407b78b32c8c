// Stand-in for the streaming-RPC SDK's header set (a relocated gRPC Metadata): string keys and values,
// readable as a map.
package com.alipay.mobile.streamingrpc.io.grpc;

import java.util.LinkedHashMap;
import java.util.Map;

public final class Metadata {
    public interface AsciiMarshaller<T> {
        String toAsciiString(T value);

        T parseAsciiString(String serialized);
    }

    public static final AsciiMarshaller<String> ASCII_STRING_MARSHALLER = new AsciiMarshaller<String>() {
        public String toAsciiString(String value) { return value; }

        public String parseAsciiString(String serialized) { return serialized; }
    };

    public static final class Key<T> {
        final String name;
        final AsciiMarshaller<T> marshaller;

        private Key(String name, AsciiMarshaller<T> marshaller) {
            this.name = name.toLowerCase(java.util.Locale.ROOT);
            this.marshaller = marshaller;
        }

        public static <T> Key<T> of(String name, AsciiMarshaller<T> marshaller) {
            return new Key<>(name, marshaller);
        }

        public String name() { return name; }
    }

    private final Map<String, String> values = new LinkedHashMap<>();

    /**
     * Replaces an earlier value of the same name; gRPC's Metadata keeps every value, and get gives
     * the last.
     */
    public <T> void put(Key<T> key, T value) {
        values.put(key.name, key.marshaller.toAsciiString(value));
    }

    public <T> T get(Key<T> key) {
        String value = values.get(key.name);
        return value == null ? null : key.marshaller.parseAsciiString(value);
    }

    public boolean containsKey(Key<?> key) { return values.containsKey(key.name); }

    /**
     * Same-named values here overwrite, where gRPC's merge appends them.
     */
    public void merge(Metadata other) { values.putAll(other.values); }

    /** The headers as a name to value map (a copy). */
    public Map<String, String> convetToMap() { return new LinkedHashMap<>(values); }

    @Override
    public String toString() { return "Metadata(" + values + ")"; }
}
