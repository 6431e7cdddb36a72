// Stand-in for Tencent's JCE (com.qq.taf.jce), which no registry serves: field comparison for a
// struct's equals.
package com.qq.taf.jce;

import java.util.Objects;

public final class JceUtil {

    public static boolean equals(long a, long b) {
        return a == b;
    }

    /** Arrays and lists are compared by content. */
    public static boolean equals(Object a, Object b) {
        return Objects.deepEquals(a, b);
    }
}
