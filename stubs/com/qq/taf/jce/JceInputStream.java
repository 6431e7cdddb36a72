// Stand-in for Tencent's JCE (com.qq.taf.jce), which no registry serves. Reads the format of
// JceOutputStream: fields come in the order they were written, so a read skips the fields with
// a smaller tag and stops at a greater one, the end of a struct or the end of the data.
package com.qq.taf.jce;

import java.lang.reflect.InvocationTargetException;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

public class JceInputStream {

    private final ByteBuffer buf;

    public JceInputStream(byte[] data) {
        buf = ByteBuffer.wrap(data);
    }

    /** Moves to the field of this tag and type, and tells whether it is there. */
    private boolean skipToTag(int tag, int type, boolean required) {
        while (buf.remaining() >= 2) {
            int fieldType = buf.get(buf.position());
            int fieldTag = buf.get(buf.position() + 1) & 0xff;
            if (fieldType == JceOutputStream.STRUCT_END || fieldTag > tag) {
                break;
            }
            buf.position(buf.position() + 2);
            if (fieldTag == tag) {
                if (fieldType != type) {
                    // Any other type throws; JCE's own read of a long also accepts its zero, byte,
                    // short and int encodings, which this format never writes.
                    throw new IllegalStateException("tag " + tag + " holds type " + fieldType + ", not " + type);
                }
                return true;
            }
            skipField(fieldType);
        }
        if (required) {
            // Throws IllegalStateException, where JCE's own stream throws its JceDecodeException,
            // so callers that catch IllegalStateException depend on this stub.
            throw new IllegalStateException("required tag " + tag + " is missing");
        }
        return false;
    }

    private void skipField(int type) {
        switch (type) {
            case JceOutputStream.LONG:
                buf.getLong();
                break;
            case JceOutputStream.STRING:
            case JceOutputStream.BYTES:
                buf.position(buf.position() + buf.getInt());
                break;
            case JceOutputStream.LIST:
                for (int n = buf.getInt(); n > 0; n--) {
                    int elementType = buf.get();
                    buf.get();
                    skipField(elementType);
                }
                break;
            case JceOutputStream.STRUCT_BEGIN:
                skipToStructEnd();
                break;
            default:
                throw new IllegalStateException("unknown type " + type);
        }
    }

    private void skipToStructEnd() {
        int type;
        while ((type = buf.get()) != JceOutputStream.STRUCT_END) {
            buf.get();
            skipField(type);
        }
        buf.get();
    }

    public long read(long value, int tag, boolean required) {
        return skipToTag(tag, JceOutputStream.LONG, required) ? buf.getLong() : value;
    }

    public int read(int value, int tag, boolean required) {
        return (int) read((long) value, tag, required);
    }

    /** Like the list and struct reads, the template only picks the type: absent gives null. */
    public byte[] read(byte[] template, int tag, boolean required) {
        if (!skipToTag(tag, JceOutputStream.BYTES, required)) {
            return null;
        }
        byte[] data = new byte[buf.getInt()];
        buf.get(data);
        return data;
    }

    public String readString(int tag, boolean required) {
        if (!skipToTag(tag, JceOutputStream.STRING, required)) {
            return null;
        }
        byte[] data = new byte[buf.getInt()];
        buf.get(data);
        return new String(data, StandardCharsets.UTF_8);
    }

    public JceStruct read(JceStruct template, int tag, boolean required) {
        if (!skipToTag(tag, JceOutputStream.STRUCT_BEGIN, required)) {
            return null;
        }
        JceStruct struct;
        try {
            struct = template.getClass().getDeclaredConstructor().newInstance();
        } catch (InstantiationException | IllegalAccessException | NoSuchMethodException
                | InvocationTargetException e) {
            throw new IllegalStateException(e);
        }
        struct.readFrom(this);
        skipToStructEnd();
        return struct;
    }

    /** The template's one element tells the element type: a String or a JceStruct. */
    @SuppressWarnings("unchecked")
    public <T> List<T> read(List<T> template, int tag, boolean required) {
        if (!skipToTag(tag, JceOutputStream.LIST, required)) {
            return null;
        }
        Object sample = template.get(0);
        List<T> list = new ArrayList<T>();
        for (int n = buf.getInt(); n > 0; n--) {
            if (sample instanceof JceStruct) {
                list.add((T) read((JceStruct) sample, 0, true));
            } else {
                list.add((T) readString(0, true));
            }
        }
        return list;
    }
}
