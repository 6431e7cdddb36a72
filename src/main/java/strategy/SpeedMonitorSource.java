/*
 * Holds three lists (IP sources, plain domain strings and domain info entries) as a Jce struct
 * that is serialized by tag. readFrom fills all three from a stream under tags 0, 1 and 2, and
 * writeTo emits them under the same tags, so the two methods must stay in step. equals, display
 * and clone all work on these same three fields.
 */
package strategy;

import com.qq.taf.jce.JceDisplayer;
import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;
import com.qq.taf.jce.JceUtil;

import java.util.ArrayList;

public final class SpeedMonitorSource
  extends JceStruct
  implements Cloneable
{
  /**
   * True when assertions are off for this class; clone checks it to decide whether a failed clone
   * raises an AssertionError or yields null.
   */
  private static boolean assertionsDisabled = !SpeedMonitorSource.class.desiredAssertionStatus();
  /**
   * Static prototype lists shared by all instances; each is built on the first readFrom with one
   * sample element, which tells the reader what element type to decode.
   */
  private static ArrayList cache_domainList;
  private static ArrayList cache_domainList2;
  private static ArrayList cache_ipList = null;
  private ArrayList domainList = null;
  private ArrayList domainList2 = null;
  private ArrayList ipList = null;
  
  public SpeedMonitorSource() {}
  
  public final ArrayList getIpList()
  {
    return this.ipList;
  }
  
  public final ArrayList getDomainList()
  {
    return this.domainList;
  }
  
  public boolean equals(Object obj)
  {
    boolean equal = false;
    // Any other type gives false; the lists are compared in order, and the later ones are skipped
    // once one differs.
    if (obj instanceof SpeedMonitorSource)
    {
      SpeedMonitorSource other = (SpeedMonitorSource)obj;
      equal = JceUtil.equals(this.ipList, other.ipList);
      if (equal) {
        equal = JceUtil.equals(this.domainList, other.domainList);
      }
      if (equal) {
        equal = JceUtil.equals(this.domainList2, other.domainList2);
      }
    }
    return equal;
  }
  
  public int hashCode()
  {
    try
    {
      throw new Exception("Need define key first!");
    }
    catch (Exception e)
    {
      e.printStackTrace();
    }
    return 0;
  }
  
  public Object clone()
  {
    try
    {
      return super.clone();
    }
    catch (CloneNotSupportedException e)
    {
      if (!assertionsDisabled) {
        throw new AssertionError();
      }
    }
    return null;
  }
  
  public void display(StringBuilder sb, int level)
  {
    JceDisplayer displayer = new JceDisplayer(sb, level);
    displayer.display(this.ipList, "ipList");
    displayer.display(this.domainList, "domainList");
    displayer.display(this.domainList2, "domainList2");
  }
  
  public void readFrom(JceInputStream in)
  {
    if (cache_ipList == null)
    {
      cache_ipList = new ArrayList();
      cache_ipList.add(new IpSource());
    }
    // Tags 0 and 1 are read as required and tag 2 as optional, so a stream without tag 2 still
    // decodes.
    this.ipList = ((ArrayList)in.read(cache_ipList, 0, true));
    if (cache_domainList == null)
    {
      cache_domainList = new ArrayList();
      cache_domainList.add("");
    }
    this.domainList = ((ArrayList)in.read(cache_domainList, 1, true));
    if (cache_domainList2 == null)
    {
      cache_domainList2 = new ArrayList();
      cache_domainList2.add(new DomainInfo());
    }
    this.domainList2 = ((ArrayList)in.read(cache_domainList2, 2, false));
  }
  
  public void writeTo(JceOutputStream out)
  {
    out.write(this.ipList, 0);
    out.write(this.domainList, 1);
    // Skipped when null, which matches the optional read of tag 2.
    if (this.domainList2 != null) {
      out.write(this.domainList2, 2);
    }
  }
}
