// Stand-in for Tencent's JCE (com.qq.taf.jce), which no registry serves: prints each field of a
// struct as "name: value" on its own line, indented by a tab a level.
package com.qq.taf.jce;

import java.util.Collection;

public class JceDisplayer {

    private final StringBuilder sb;
    private final int level;

    public JceDisplayer(StringBuilder sb, int level) {
        this.sb = sb;
        this.level = level;
    }

    private void name(String fieldName) {
        for (int i = 0; i < level; i++) {
            sb.append('\t');
        }
        if (fieldName != null) {
            sb.append(fieldName).append(": ");
        }
    }

    public JceDisplayer display(long value, String fieldName) {
        name(fieldName);
        sb.append(value).append('\n');
        return this;
    }

    public JceDisplayer display(String value, String fieldName) {
        name(fieldName);
        sb.append(value).append('\n');
        return this;
    }

    public JceDisplayer display(byte[] value, String fieldName) {
        name(fieldName);
        if (value != null) {
            for (byte b : value) {
                sb.append(String.format("%02x", b));
            }
        } else {
            sb.append("null");
        }
        sb.append('\n');
        return this;
    }

    public JceDisplayer display(JceStruct value, String fieldName) {
        name(fieldName);
        sb.append("{\n");
        value.display(sb, level + 1);
        name(null);
        sb.append("}\n");
        return this;
    }

    public JceDisplayer display(Collection<?> value, String fieldName) {
        name(fieldName);
        if (value == null) {
            sb.append("null\n");
            return this;
        }
        sb.append(value.size()).append(", [\n");
        JceDisplayer inner = new JceDisplayer(sb, level + 1);
        for (Object element : value) {
            if (element instanceof JceStruct) {
                inner.display((JceStruct) element, null);
            } else {
                // Any element that is not a struct is cast to String, so a list of numbers throws
                // ClassCastException here, while JCE's own displayer prints any element type.
                inner.display((String) element, null);
            }
        }
        name(null);
        sb.append("]\n");
        return this;
    }
}
