// Stand-in for Tencent's JCE (com.qq.taf.jce), which no registry serves. Its own small format:
// each field is a type byte and a tag byte, then the value; see JceInputStream for the reading side.
package com.qq.taf.jce;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Collection;

public class JceOutputStream {

    static final int LONG = 0;
    static final int STRING = 1;
    static final int BYTES = 2;
    static final int LIST = 3;
    static final int STRUCT_BEGIN = 4;
    static final int STRUCT_END = 5;

    private final ByteArrayOutputStream bytes = new ByteArrayOutputStream();
    private final DataOutputStream out = new DataOutputStream(bytes);

    private void head(int type, int tag) throws IOException {
        out.writeByte(type);
        out.writeByte(tag);
    }

    public void write(long value, int tag) {
        try {
            head(LONG, tag);
            out.writeLong(value);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    public void write(int value, int tag) {
        write((long) value, tag);
    }

    public void write(String value, int tag) {
        write(value.getBytes(StandardCharsets.UTF_8), tag, STRING);
    }

    public void write(byte[] value, int tag) {
        write(value, tag, BYTES);
    }

    private void write(byte[] value, int tag, int type) {
        try {
            head(type, tag);
            out.writeInt(value.length);
            out.write(value);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Each element is written under tag 0: a String or a JceStruct. A null list is written empty. */
    public void write(Collection<?> list, int tag) {
        try {
            head(LIST, tag);
            out.writeInt(list == null ? 0 : list.size());
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        if (list != null) {
            for (Object element : list) {
                if (element instanceof JceStruct) {
                    write((JceStruct) element, 0);
                } else {
                    // Any element that is not a struct is cast to String, so other element types
                    // throw ClassCastException here, while JCE's own stream also writes numbers,
                    // maps and other kinds.
                    write((String) element, 0);
                }
            }
        }
    }

    public void write(JceStruct struct, int tag) {
        try {
            head(STRUCT_BEGIN, tag);
            struct.writeTo(this);
            head(STRUCT_END, 0);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    public byte[] toByteArray() {
        return bytes.toByteArray();
    }
}
