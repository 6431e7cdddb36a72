// Stand-in for Tencent's JCE (com.qq.taf.jce), which no registry serves: the base of a struct that
// writes itself to a JceOutputStream and reads itself from a JceInputStream.
package com.qq.taf.jce;

/**
 * Has only these three methods; JCE's own JceStruct also offers helpers such as toByteArray.
 */
public abstract class JceStruct implements Cloneable {

    public abstract void writeTo(JceOutputStream out);

    public abstract void readFrom(JceInputStream in);

    public abstract void display(StringBuilder sb, int level);
}
