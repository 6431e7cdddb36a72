package strategy;

import com.qq.taf.jce.JceDisplayer;
import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;
import com.qq.taf.jce.JceUtil;

/**
 * JCE struct for one domain under tag 0, required when reading.
 */
public final class DomainInfo
  extends JceStruct
  implements Cloneable
{
  private String domain = "";
  
  public DomainInfo() {}
  
  public DomainInfo(String paramString)
  {
    this.domain = paramString;
  }
  
  public boolean equals(Object paramObject)
  {
    boolean bool = false;
    if (paramObject != null)
    {
      DomainInfo localDomainInfo = (DomainInfo)paramObject;
      bool = JceUtil.equals(this.domain, localDomainInfo.domain);
    }
    return bool;
  }
  
  public void display(StringBuilder paramStringBuilder, int paramInt)
  {
    JceDisplayer localJceDisplayer = new JceDisplayer(paramStringBuilder, paramInt);
    localJceDisplayer.display(this.domain, "domain");
  }
  
  public void readFrom(JceInputStream paramJceInputStream)
  {
    this.domain = paramJceInputStream.readString(0, true);
  }
  
  public void writeTo(JceOutputStream paramJceOutputStream)
  {
    paramJceOutputStream.write(this.domain, 0);
  }
}
