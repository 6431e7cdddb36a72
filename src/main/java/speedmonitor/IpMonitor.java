/*
 * Holds one network measurement record and moves it through the JCE tagged binary format: APN,
 * source and destination address, port, timings, protocol type, response code and optional
 * response bytes. writeTo emits the fields under tags 0 to 11, and readFrom reads the same tags
 * back in the same order, so the two methods must change together. Tags 0 to 5 are required on
 * read and the rest are optional. Setters exist only for those first six fields, so the others
 * change only through readFrom. cacheRespData is static state shared by all instances.
 */
package speedmonitor;

import com.qq.taf.jce.JceDisplayer;
import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;
import com.qq.taf.jce.JceUtil;

public final class IpMonitor extends JceStruct
        implements Cloneable {

    /** Template passed to the stream when reading respData. */
    private static byte[] cacheRespData;

    /**
     * True when assertions are disabled for this class, as set by the static initializer; clone
     * checks it to decide whether a failed super.clone raises an error.
     */
    private static final boolean assertionsDisabled;

    private String apn = "";

    private String srcIp = "";

    private String destIp = "";

    private int destPort = 0;

    private long connectTime = 0L;

    private long testTime = 0L;

    private long requestSendTime = 0L;

    private long netWaitTime = 0L;

    private long responseRecvReadTime = 0L;

    private int protocolType = 0;

    private int respCode = 0;

    /**
     * Starts null from the constructor; while null, writeTo leaves tag 11 out of the encoded
     * stream entirely.
     */
    private byte respData[];

    public IpMonitor() {
        respData = null;
    }

    public void setApn(final String apn) {
        this.apn = apn;
    }

    public void setSrcIp(final String srcIp) {
        this.srcIp = srcIp;
    }

    public void setDestIp(final String destIp) {
        this.destIp = destIp;
    }

    public void setDestPort(final int destPort) {
        this.destPort = destPort;
    }

    public void setConnectTime(final long connectTime) {
        this.connectTime = connectTime;
    }

    public void setTestTime(final long testTime) {
        this.testTime = testTime;
    }

    /**
     * Compares all twelve fields through JceUtil.equals; any object that is not an IpMonitor,
     * including null, yields false.
     */
    public boolean equals(final Object obj) {
        boolean flag;
        if (!(obj instanceof IpMonitor)) {
            flag = false;
        } else {
            IpMonitor ipmonitor = (IpMonitor) obj;
            flag = JceUtil.equals(apn, ipmonitor.apn) && JceUtil.equals(srcIp, ipmonitor.srcIp) && JceUtil.equals(destIp, ipmonitor.destIp) && JceUtil.equals(destPort, ipmonitor.destPort)
                    && JceUtil.equals(connectTime, ipmonitor.connectTime) && JceUtil.equals(testTime, ipmonitor.testTime) && JceUtil.equals(requestSendTime, ipmonitor.requestSendTime) && JceUtil.equals(netWaitTime, ipmonitor.netWaitTime)
                    && JceUtil.equals(responseRecvReadTime, ipmonitor.responseRecvReadTime) && JceUtil.equals(protocolType, ipmonitor.protocolType) && JceUtil.equals(respCode, ipmonitor.respCode)
                    && JceUtil.equals(respData, ipmonitor.respData);
        }
        return flag;
    }

    @Override
    public int hashCode() {
        // Every call prints a stack trace for a freshly made exception and returns 0, so all
        // instances share one hash code.
        try {
            throw new Exception("Need define key first!");
        } catch (Exception exception) {
            exception.printStackTrace();
        }
        return 0;
    }

    public Object clone() {
        Object obj = null;
        try {
            // If super.clone fails, an AssertionError is thrown when assertions are enabled;
            // otherwise the method returns null.
            obj = super.clone();
        } catch (CloneNotSupportedException clonenotsupportedexception) {
            if (!assertionsDisabled) {
                throw new AssertionError();
            }
        }
        return obj;
    }

    /**
     * The order and tag numbers here must match readFrom, or a written record will not decode back
     * into the same fields.
     */
    public void writeTo(final JceOutputStream jceoutputstream) {
        jceoutputstream.write(apn, 0);
        jceoutputstream.write(srcIp, 1);
        jceoutputstream.write(destIp, 2);
        jceoutputstream.write(destPort, 3);
        jceoutputstream.write(connectTime, 4);
        jceoutputstream.write(testTime, 5);
        jceoutputstream.write(requestSendTime, 6);
        jceoutputstream.write(netWaitTime, 7);
        jceoutputstream.write(responseRecvReadTime, 8);
        jceoutputstream.write(protocolType, 9);
        jceoutputstream.write(respCode, 10);
        if (respData != null)
            jceoutputstream.write(respData, 11);
    }

    public void readFrom(final JceInputStream jceinputstream) {
        // The boolean flag marks a tag as required; tags 0 to 5 must be present in the stream
        // being read.
        apn = jceinputstream.readString(0, true);
        srcIp = jceinputstream.readString(1, true);
        destIp = jceinputstream.readString(2, true);
        destPort = jceinputstream.read(destPort, 3, true);
        connectTime = jceinputstream.read(connectTime, 4, true);
        testTime = jceinputstream.read(testTime, 5, true);
        // For these optional tags the current field value is passed in and becomes the result when
        // the tag is absent, so a missing tag keeps whatever the field already held.
        requestSendTime = jceinputstream.read(requestSendTime, 6, false);
        netWaitTime = jceinputstream.read(netWaitTime, 7, false);
        responseRecvReadTime = jceinputstream.read(responseRecvReadTime, 8, false);
        protocolType = jceinputstream.read(protocolType, 9, false);
        respCode = jceinputstream.read(respCode, 10, false);
        // The one-byte array is created lazily on the first read by any instance and reused by
        // every later read, since the field is static.
        if (cacheRespData == null) {
            cacheRespData = new byte[1];
            cacheRespData[0] = 0;
        }
        respData = jceinputstream.read(cacheRespData, 11, false);
    }

    public void display(final StringBuilder stringbuilder, final int level) {
        // Each field is written with its name at the given indent level, in the same order as the
        // tags.
        JceDisplayer jcedisplayer = new JceDisplayer(stringbuilder, level);
        jcedisplayer.display(apn, "apn");
        jcedisplayer.display(srcIp, "srcIp");
        jcedisplayer.display(destIp, "destIp");
        jcedisplayer.display(destPort, "destPort");
        jcedisplayer.display(connectTime, "connectTime");
        jcedisplayer.display(testTime, "testTime");
        jcedisplayer.display(requestSendTime, "requestSendTime");
        jcedisplayer.display(netWaitTime, "netWaitTime");
        jcedisplayer.display(responseRecvReadTime, "responseRecvReadTime");
        jcedisplayer.display(protocolType, "protocolType");
        jcedisplayer.display(respCode, "respCode");
        jcedisplayer.display(respData, "respData");
    }

    static {
        // The assertion status is read once when the class initializes, so the flag stays fixed
        // for the life of the loaded class.
        assertionsDisabled = !IpMonitor.class.desiredAssertionStatus();
    }
}
