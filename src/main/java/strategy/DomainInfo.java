/*
 * Serializable JCE record holding one domain string. readFrom and writeTo must use the same tag,
 * or a value written by one side is not found by the other.
 */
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
  /**
   * Starts empty, so a default-constructed instance still has a string to write.
   */
  private String domain = "";
  
  public DomainInfo() {}
  
  public DomainInfo(String domain)
  {
    this.domain = domain;
  }
  
  public boolean equals(Object obj)
  {
    boolean equal = false;
    if (obj != null)
    {
      DomainInfo other = (DomainInfo)obj;
      equal = JceUtil.equals(this.domain, other.domain);
    }
    return equal;
  }
  
  public void display(StringBuilder sb, int level)
  {
    JceDisplayer displayer = new JceDisplayer(sb, level);
    // Appends the field, labelled "domain", at the given indent level to sb.
    displayer.display(this.domain, "domain");
  }
  
  public void readFrom(JceInputStream in)
  {
    this.domain = in.readString(0, true);
  }
  
  public void writeTo(JceOutputStream out)
  {
    out.write(this.domain, 0);
  }
}
