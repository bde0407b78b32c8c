// Stand-in for the maker's variant of the Wire runtime: a message is a plain object whose @ProtoField fields are
// written in protobuf wire format, tag by tag; Wire reads them back through the message's fillTagValue.
package com.squareup.wire;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import okio.Buffer;
import okio.ByteString;

public abstract class Message {
    /** A field's protobuf type, with the wire type it is written as (0 varint, 1 fixed64, 2 length-delimited, 5 fixed32). */
    public enum Datatype {
        INT32(0), INT64(0), UINT32(0), UINT64(0), SINT32(0), SINT64(0), BOOL(0), ENUM(0),
        STRING(2), BYTES(2), MESSAGE(2), FIXED32(5), SFIXED32(5), FLOAT(5), FIXED64(1), SFIXED64(1), DOUBLE(1);

        final int wireType;

        Datatype(int wireType) {
            this.wireType = wireType;
        }
    }

    public enum Label { REQUIRED, OPTIONAL, REPEATED }

    private static final Map<Class<?>, List<Field>> FIELDS = new ConcurrentHashMap<>();

    /** Set by the messages' hashCode, 0 while not worked out. */
    protected transient int hashCode;

    protected Message() {
    }

    /** The subclass copies its own fields; this level holds nothing to copy. */
    protected Message(Message other) {
    }

    /** Sets the field of the given tag; a repeated field gets the whole list. */
    public abstract Message fillTagValue(int tag, Object value);

    protected static <T> List<T> copyOf(List<T> source) {
        return source == null ? null : new ArrayList<T>(source);
    }

    protected static <T> List<T> immutableCopyOf(List<T> source) {
        return source == null ? Collections.<T>emptyList() : Collections.unmodifiableList(new ArrayList<T>(source));
    }

    protected boolean equals(Object a, Object b) {
        return a == b || (a != null && a.equals(b));
    }

    public byte[] toByteArray() {
        Buffer out = new Buffer();
        try {
            for (Field field : fields(getClass())) {
                ProtoField proto = field.getAnnotation(ProtoField.class);
                Object value = field.get(this);
                if (value instanceof List && proto.label() == Label.REPEATED) {
                    for (Object element : (List<?>) value) {
                        write(out, proto.tag(), proto.type(), element);
                    }
                } else if (value != null) {
                    write(out, proto.tag(), proto.type(), value);
                }
            }
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
        return out.readByteArray();
    }

    public int getSerializedSize() {
        return toByteArray().length;
    }

    /** The class's @ProtoField fields in tag order. */
    static List<Field> fields(Class<?> type) {
        List<Field> fields = FIELDS.get(type);
        if (fields == null) {
            fields = new ArrayList<>();
            for (Field field : type.getDeclaredFields()) {
                if (field.isAnnotationPresent(ProtoField.class)) {
                    field.setAccessible(true);
                    fields.add(field);
                }
            }
            Collections.sort(fields, Comparator.comparingInt(f -> f.getAnnotation(ProtoField.class).tag()));
            FIELDS.put(type, fields);
        }
        return fields;
    }

    private static void write(Buffer out, int tag, Datatype type, Object value) {
        writeVarint(out, ((long) tag << 3) | type.wireType);
        switch (type) {
            case INT32: writeVarint(out, (Integer) value); break;
            case UINT32: writeVarint(out, (Integer) value & 0xFFFFFFFFL); break;
            case INT64: case UINT64: writeVarint(out, (Long) value); break;
            case SINT32: int i = (Integer) value; writeVarint(out, ((i << 1) ^ (i >> 31)) & 0xFFFFFFFFL); break;
            case SINT64: long l = (Long) value; writeVarint(out, (l << 1) ^ (l >> 63)); break;
            case BOOL: writeVarint(out, (Boolean) value ? 1 : 0); break;
            case ENUM: writeVarint(out, ((ProtoEnum) value).getValue()); break;
            case STRING: writeBytes(out, ByteString.encodeUtf8((String) value)); break;
            case BYTES: writeBytes(out, (ByteString) value); break;
            case MESSAGE: writeBytes(out, ByteString.of(((Message) value).toByteArray())); break;
            case FIXED32: case SFIXED32: out.writeIntLe((Integer) value); break;
            case FLOAT: out.writeIntLe(Float.floatToIntBits((Float) value)); break;
            case FIXED64: case SFIXED64: out.writeLongLe((Long) value); break;
            case DOUBLE: out.writeLongLe(Double.doubleToLongBits((Double) value)); break;
        }
    }

    private static void writeBytes(Buffer out, ByteString bytes) {
        writeVarint(out, bytes.size());
        out.write(bytes);
    }

    private static void writeVarint(Buffer out, long value) {
        while ((value & ~0x7FL) != 0) {
            out.writeByte((int) ((value & 0x7F) | 0x80));
            value >>>= 7;
        }
        out.writeByte((int) value);
    }
}
