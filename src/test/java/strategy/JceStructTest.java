/*
 * Checks that the JCE structs IpMonitor and SpeedMonitorSource write and read themselves through
 * JceOutputStream and JceInputStream. Expected bytes are built by hand with the same stream calls
 * the structs use. They are then read into a fresh struct, written back with bytesOf and checked
 * with equals, clone and the display text. The cases cover optional tags left out, which keep the
 * struct's defaults, and a required tag left out, which must make readFrom throw
 * IllegalStateException.
 */
package strategy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

import java.util.Arrays;

import org.junit.Test;

import speedmonitor.IpMonitor;

public class JceStructTest {

    /**
     * Serializes through the struct's own writeTo, so a round trip tests writeTo and readFrom
     * together.
     */
    private static byte[] bytesOf(JceStruct struct) {
        JceOutputStream out = new JceOutputStream();
        struct.writeTo(out);
        return out.toByteArray();
    }

    /**
     * Fills the given struct in place and returns it, so a test can pass a fresh instance and use
     * the result inline.
     */
    private static <T extends JceStruct> T read(T struct, byte[] bytes) {
        struct.readFrom(new JceInputStream(bytes));
        return struct;
    }

    /**
     * Sets only the required fields, tags 0 to 5; the optional ones stay at whatever defaults a
     * new IpMonitor has.
     */
    private static IpMonitor monitor() {
        IpMonitor monitor = new IpMonitor();
        monitor.setApn("wifi");
        monitor.setSrcIp("10.0.0.2");
        monitor.setDestIp("10.0.0.9");
        monitor.setDestPort(8080);
        monitor.setConnectTime(35L);
        monitor.setTestTime(1700000000000L);
        return monitor;
    }

    /** The fields of monitor(), written by hand, then the optional tags 6 to 11. */
    private static JceOutputStream monitorBytesUpTo(int lastRequiredTag) {
        JceOutputStream out = new JceOutputStream();
        out.write("wifi", 0);
        out.write("10.0.0.2", 1);
        out.write("10.0.0.9", 2);
        out.write(8080, 3);
        out.write(35L, 4);
        // Passing 4 leaves out the test time at tag 5, which readFrom treats as required.
        if (lastRequiredTag >= 5) {
            out.write(1700000000000L, 5);
        }
        return out;
    }

    @Test
    public void ipMonitorRoundTripsWithAndWithoutRespData() {
        IpMonitor monitor = monitor();
        IpMonitor copy = read(new IpMonitor(), bytesOf(monitor));
        // Equality covers every field, so this shows each required tag came back unchanged.
        assertEquals(monitor, copy);
        assertEquals(monitor, copy.clone());

        // monitor() sets no optional fields, so tags 6 to 11 are added by hand; 1 and 200 go
        // through the int overload, which stores them as longs.
        JceOutputStream out = monitorBytesUpTo(5);
        out.write(1L, 6);
        out.write(2L, 7);
        out.write(3L, 8);
        out.write(1, 9);
        out.write(200, 10);
        out.write(new byte[] { 1, 2, 3 }, 11);
        IpMonitor full = read(new IpMonitor(), out.toByteArray());
        IpMonitor fullCopy = read(new IpMonitor(), bytesOf(full));
        assertEquals(full, fullCopy);
        // monitor lacks the optional values, so the two differ.
        assertFalse(monitor.equals(full));

        StringBuilder sb = new StringBuilder();
        fullCopy.display(sb, 0);
        // At level 0 each field prints as name, colon, value and newline with no tab, and the
        // bytes 1, 2, 3 print as the hex text 010203.
        assertTrue(sb.toString(), sb.toString().contains("destPort: 8080\n"));
        assertTrue(sb.toString(), sb.toString().contains("respCode: 200\n"));
        assertTrue(sb.toString(), sb.toString().contains("respData: 010203\n"));
    }

    @Test
    public void absentOptionalTagsKeepDefaults() {
        IpMonitor read = read(new IpMonitor(), monitorBytesUpTo(5).toByteArray());
        // Equal to monitor() only because readFrom leaves tags 6 to 11 at the same defaults that a
        // new IpMonitor has.
        assertEquals(monitor(), read);
        StringBuilder sb = new StringBuilder();
        // Level 1 puts one tab before each field, and an absent tag 11 leaves respData null.
        read.display(sb, 1);
        assertTrue(sb.toString(), sb.toString().contains("\trespData: null\n"));
    }

    @Test
    public void missingRequiredTagFailsTheRead() {
        try {
            // Only tags 0 to 4 are present, so JceInputStream reaches the end of the data while
            // still looking for tag 5 and throws.
            read(new IpMonitor(), monitorBytesUpTo(4).toByteArray());
            fail("tag 5 is required");
        } catch (IllegalStateException expected) {
        }
        JceOutputStream out = new JceOutputStream();
        // Tags 0 and 2 are written with tag 1 skipped, so the read stops at tag 2 and reports tag
        // 1 as missing.
        out.write(Arrays.asList(new IpSource("1.1.1.1", 80)), 0);
        out.write(Arrays.asList(new DomainInfo("a.example")), 2);
        try {
            read(new SpeedMonitorSource(), out.toByteArray());
            fail("tag 1 is required");
        } catch (IllegalStateException expected) {
        }
    }

    @Test
    public void speedMonitorSourceRoundTripsItsLists() {
        JceOutputStream out = new JceOutputStream();
        out.write(Arrays.asList(new IpSource("1.1.1.1", 80), new IpSource("2.2.2.2", 443)), 0);
        out.write(Arrays.asList("a.example", "b.example"), 1);
        // toByteArray returns a copy, so this snapshot keeps only tags 0 and 1 even after tag 2 is
        // written below.
        byte[] withoutList2 = out.toByteArray();
        out.write(Arrays.asList(new DomainInfo("c.example"), new DomainInfo("d.example")), 2);

        SpeedMonitorSource source = read(new SpeedMonitorSource(), out.toByteArray());
        assertEquals(Arrays.asList(new IpSource("1.1.1.1", 80), new IpSource("2.2.2.2", 443)), source.getIpList());
        assertEquals(Arrays.asList("a.example", "b.example"), source.getDomainList());
        SpeedMonitorSource copy = read(new SpeedMonitorSource(), bytesOf(source));
        assertEquals(source, copy);
        assertEquals(source, copy.clone());

        // Without tag 2 the read leaves domainList2 null, which makes it differ from the full
        // source.
        SpeedMonitorSource partial = read(new SpeedMonitorSource(), withoutList2);
        assertFalse(source.equals(partial));
        assertEquals(partial, read(new SpeedMonitorSource(), bytesOf(partial)));

        StringBuilder sb = new StringBuilder();
        partial.display(sb, 0);
        // A list prints its size and an opening bracket, then each struct in braces one tab
        // deeper, with its fields two tabs deep.
        assertTrue(sb.toString(), sb.toString().contains("ipList: 2, [\n\t{\n\t\tip: 1.1.1.1\n\t\tport: 80\n\t}\n"));
        assertTrue(sb.toString(), sb.toString().contains("domainList2: null\n"));
    }
}
