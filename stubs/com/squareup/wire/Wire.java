// Stand-in for the maker's variant of the Wire runtime: reads protobuf wire format into a new message, handing
// each field's value to its fillTagValue (a repeated field's values as one list, after the last of them).
package com.squareup.wire;

import java.io.EOFException;
import java.io.IOException;
import java.lang.reflect.Field;
import java.lang.reflect.ParameterizedType;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import okio.Buffer;

public final class Wire {
    public Wire() {
    }

    public <M extends Message> M parseFrom(byte[] bytes, Class<M> type) throws IOException {
        return read(new Buffer().write(bytes), type);
    }

    private static <M extends Message> M read(Buffer in, Class<M> type) throws IOException {
        M message;
        try {
            message = type.getDeclaredConstructor().newInstance();
        } catch (ReflectiveOperationException e) {
            throw new IOException("cannot create " + type.getName(), e);
        }
        Map<Integer, Field> byTag = new LinkedHashMap<>();
        for (Field field : Message.fields(type)) {
            byTag.put(field.getAnnotation(ProtoField.class).tag(), field);
        }
        Map<Integer, List<Object>> repeated = new LinkedHashMap<>();
        while (!in.exhausted()) {
            long key = readVarint(in);
            int tag = (int) (key >>> 3);
            int wireType = (int) (key & 7);
            Field field = byTag.get(tag);
            if (field == null) {
                skip(in, wireType);
                continue;
            }
            ProtoField proto = field.getAnnotation(ProtoField.class);
            Message.Datatype datatype = proto.type();
            if (proto.label() == Message.Label.REPEATED) {
                Class<?> elementType = (Class<?>) ((ParameterizedType) field.getGenericType()).getActualTypeArguments()[0];
                List<Object> values = repeated.computeIfAbsent(tag, t -> new ArrayList<>());
                Buffer source = in;
                if (wireType == 2 && datatype.wireType != 2) {
                    // packed scalars: one length-delimited run
                    source = new Buffer();
                    in.readFully(source, readLength(in));
                } else if (wireType != datatype.wireType) {
                    throw new IOException("wire type " + wireType + " for tag " + tag + " of " + type.getName());
                }
                do {
                    Object value = readValue(source, datatype, elementType);
                    if (value != null) {
                        values.add(value);
                    }
                } while (source != in && !source.exhausted());
            } else {
                if (wireType != datatype.wireType) {
                    throw new IOException("wire type " + wireType + " for tag " + tag + " of " + type.getName());
                }
                Object value = readValue(in, datatype, field.getType());
                if (value != null) {
                    message.fillTagValue(tag, value);
                }
            }
        }
        for (Map.Entry<Integer, List<Object>> entry : repeated.entrySet()) {
            message.fillTagValue(entry.getKey(), entry.getValue());
        }
        return message;
    }

    /** One value of the given type; an enum number the enum does not list reads as null. */
    private static Object readValue(Buffer in, Message.Datatype datatype, Class<?> type) throws IOException {
        switch (datatype) {
            case INT32: case UINT32: return (int) readVarint(in);
            case INT64: case UINT64: return readVarint(in);
            case SINT32: int i = (int) readVarint(in); return (i >>> 1) ^ -(i & 1);
            case SINT64: long l = readVarint(in); return (l >>> 1) ^ -(l & 1);
            case BOOL: return readVarint(in) != 0;
            case ENUM:
                int number = (int) readVarint(in);
                for (Object constant : type.getEnumConstants()) {
                    if (((ProtoEnum) constant).getValue() == number) {
                        return constant;
                    }
                }
                return null;
            case STRING: return in.readUtf8(readLength(in));
            case BYTES: return in.readByteString(readLength(in));
            case MESSAGE:
                Buffer nested = new Buffer();
                in.readFully(nested, readLength(in));
                return read(nested, type.asSubclass(Message.class));
            case FIXED32: case SFIXED32: return in.readIntLe();
            case FLOAT: return Float.intBitsToFloat(in.readIntLe());
            case FIXED64: case SFIXED64: return in.readLongLe();
            default: return Double.longBitsToDouble(in.readLongLe());
        }
    }

    private static void skip(Buffer in, int wireType) throws IOException {
        switch (wireType) {
            case 0: readVarint(in); break;
            case 1: in.skip(8); break;
            case 2: in.skip(readLength(in)); break;
            case 5: in.skip(4); break;
            default: throw new IOException("unsupported wire type " + wireType);
        }
    }

    private static long readLength(Buffer in) throws IOException {
        long length = readVarint(in);
        if (length < 0 || length > in.size()) {
            throw new EOFException("length " + length + " past the end");
        }
        return length;
    }

    private static long readVarint(Buffer in) throws IOException {
        long value = 0;
        for (int shift = 0; shift < 64; shift += 7) {
            byte b = in.readByte();
            value |= (long) (b & 0x7F) << shift;
            if ((b & 0x80) == 0) {
                return value;
            }
        }
        throw new IOException("malformed varint");
    }
}
