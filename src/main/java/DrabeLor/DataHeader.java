/*
 * Wraps one int, initLen, as a JCE struct that is written to and read from tag 0 of a stream.
 * readFrom and writeTo must keep the same tag, and display, displaySimple and equals all look at
 * that single field.
 */
package DrabeLor;

import com.qq.taf.jce.JceDisplayer;
import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;
import com.qq.taf.jce.JceUtil;

public final class DataHeader extends JceStruct
  implements Cloneable
{
  public int initLen = 0;

  public DataHeader()
  {
  }

  public DataHeader(int initLen)
  {
    this.initLen = initLen;
  }

  public String className()
  {
    return "DrabeLor.DataHeader";
  }

  /**
   * With only an int field, the copy made by Object.clone is fully independent of the original.
   */
  public Object clone()
  {
    Object result = null;
    try
    {
      Object cloned = super.clone();
      result = cloned;
    }
    catch (CloneNotSupportedException e)
    {
    }
    return result;
  }

  public void display(StringBuilder builder, int level)
  {
    new JceDisplayer(builder, level).display(this.initLen, "initLen");
  }

  public void displaySimple(StringBuilder builder, int level)
  {
    new JceDisplayer(builder, level).displaySimple(this.initLen, false);
  }

  public boolean equals(Object other)
  {
    if (other == null)
      return false;
    return JceUtil.equals(this.initLen, ((DataHeader)other).initLen);
  }

  public String fullClassName()
  {
    return "DrabeLor.DataHeader";
  }

  public int getInitLen()
  {
    return this.initLen;
  }

  // No key fields are defined, so the failure is only logged and 0 is returned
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

  public void readFrom(JceInputStream stream)
  {
    // The current initLen is passed as the default value and the tag is marked required, so a
    // decoded header takes its value from tag 0 of the stream.
    this.initLen = stream.read(this.initLen, 0, true);
  }

  public void setInitLen(int initLen)
  {
    this.initLen = initLen;
  }

  public void writeTo(JceOutputStream stream)
  {
    stream.write(this.initLen, 0);
  }
}
