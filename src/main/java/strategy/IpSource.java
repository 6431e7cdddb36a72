package strategy;

import com.qq.taf.jce.JceDisplayer;
import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;
import com.qq.taf.jce.JceUtil;

/**
 * JCE struct for one address: ip under tag 0 and port under tag 1, both required when reading.
 */
public final class IpSource
  extends JceStruct
  implements Cloneable
{
  private String ip = "";
  private int port = 0;
  
  public IpSource() {}
  
  public IpSource(String paramString, int paramInt)
  {
    this.ip = paramString;
    this.port = paramInt;
  }
  
  public boolean equals(Object paramObject)
  {
    boolean bool = false;
    if (paramObject != null)
    {
      IpSource localIpSource = (IpSource)paramObject;
      bool = (JceUtil.equals(this.ip, localIpSource.ip)) && (JceUtil.equals(this.port, localIpSource.port));
    }
    return bool;
  }
  
  public void display(StringBuilder paramStringBuilder, int paramInt)
  {
    JceDisplayer localJceDisplayer = new JceDisplayer(paramStringBuilder, paramInt);
    localJceDisplayer.display(this.ip, "ip");
    localJceDisplayer.display(this.port, "port");
  }
  
  public void readFrom(JceInputStream paramJceInputStream)
  {
    this.ip = paramJceInputStream.readString(0, true);
    this.port = paramJceInputStream.read(this.port, 1, true);
  }
  
  public void writeTo(JceOutputStream paramJceOutputStream)
  {
    paramJceOutputStream.write(this.ip, 0);
    paramJceOutputStream.write(this.port, 1);
  }
}
