package strategy;

import com.qq.taf.jce.JceDisplayer;
import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;
import com.qq.taf.jce.JceUtil;

import java.util.ArrayList;

/**
 * JCE struct with three list fields under tags 0, 1 and 2. Tags 0 and 1 must be present when
 * reading, and tag 2 may be absent.
 */
public final class SpeedMonitorSource
  extends JceStruct
  implements Cloneable
{
  private static boolean $assertionsDisabled = !SpeedMonitorSource.class.desiredAssertionStatus();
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
  
  public boolean equals(Object paramObject)
  {
    boolean bool = false;
    if (paramObject instanceof SpeedMonitorSource)
    {
      SpeedMonitorSource localSpeedMonitorSource = (SpeedMonitorSource)paramObject;
      bool = JceUtil.equals(this.ipList, localSpeedMonitorSource.ipList);
      if (bool) {
        bool = JceUtil.equals(this.domainList, localSpeedMonitorSource.domainList);
      }
      if (bool) {
        bool = JceUtil.equals(this.domainList2, localSpeedMonitorSource.domainList2);
      }
    }
    return bool;
  }
  
  public int hashCode()
  {
    try
    {
      throw new Exception("Need define key first!");
    }
    catch (Exception localException)
    {
      localException.printStackTrace();
    }
    return 0;
  }
  
  public Object clone()
  {
    try
    {
      Object localObject = super.clone();
      return localObject;
    }
    catch (CloneNotSupportedException localCloneNotSupportedException)
    {
      if (!$assertionsDisabled) {
        throw new AssertionError();
      }
    }
    return null;
  }
  
  public void display(StringBuilder paramStringBuilder, int paramInt)
  {
    JceDisplayer localJceDisplayer = new JceDisplayer(paramStringBuilder, paramInt);
    localJceDisplayer.display(this.ipList, "ipList");
    localJceDisplayer.display(this.domainList, "domainList");
    localJceDisplayer.display(this.domainList2, "domainList2");
  }
  
  public void readFrom(JceInputStream paramJceInputStream)
  {
    // Each static cache list holds one sample element so the stream knows which element type to
    // decode. It is built on the first read and then shared by every instance.
    if (cache_ipList == null)
    {
      cache_ipList = new ArrayList();
      IpSource localIpSource = new IpSource();
      cache_ipList.add(localIpSource);
    }
    this.ipList = ((ArrayList)paramJceInputStream.read(cache_ipList, 0, true));
    if (cache_domainList == null)
    {
      cache_domainList = new ArrayList();
      cache_domainList.add("");
    }
    this.domainList = ((ArrayList)paramJceInputStream.read(cache_domainList, 1, true));
    if (cache_domainList2 == null)
    {
      cache_domainList2 = new ArrayList();
      DomainInfo localDomainInfo = new DomainInfo();
      cache_domainList2.add(localDomainInfo);
    }
    // Tag 2 is read as optional, so domainList2 can stay null. writeTo skips it when null, which
    // keeps the write side matching the read side.
    this.domainList2 = ((ArrayList)paramJceInputStream.read(cache_domainList2, 2, false));
  }
  
  public void writeTo(JceOutputStream paramJceOutputStream)
  {
    // Tags here must match the ones readFrom uses.
    paramJceOutputStream.write(this.ipList, 0);
    paramJceOutputStream.write(this.domainList, 1);
    if (this.domainList2 != null) {
      paramJceOutputStream.write(this.domainList2, 2);
    }
  }
}
