/*
 * JCE record that pairs an address string with a port. writeTo and readFrom visit the fields in
 * the same tag order, so a new field has to be added to both, and to display and equals as well.
 */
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
  /**
   * readFrom passes this current value to in.read, which selects the overload that returns an int.
   */
  private int port = 0;
  
  public IpSource() {}
  
  public IpSource(String ip, int port)
  {
    this.ip = ip;
    this.port = port;
  }
  
  public boolean equals(Object obj)
  {
    boolean equal = false;
    if (obj != null)
    {
      IpSource other = (IpSource)obj;
      // Both fields must match, so the same ip with port 80 and with port 8080 is unequal.
      equal = (JceUtil.equals(this.ip, other.ip)) && (JceUtil.equals(this.port, other.port));
    }
    return equal;
  }
  
  public void display(StringBuilder sb, int level)
  {
    JceDisplayer displayer = new JceDisplayer(sb, level);
    displayer.display(this.ip, "ip");
    displayer.display(this.port, "port");
  }
  
  public void readFrom(JceInputStream in)
  {
    this.ip = in.readString(0, true);
    this.port = in.read(this.port, 1, true);
  }
  
  public void writeTo(JceOutputStream out)
  {
    out.write(this.ip, 0);
    out.write(this.port, 1);
  }
}
