/*
 * Response struct carrying one int retcode, written to and read from JCE tag 0. readFrom passes
 * the current retcode as the default and marks the tag required; writeTo writes it every time, so
 * a freshly built response sends 0 unless setRetcode or the int constructor set another value.
 */
package DrabeLor;

import com.qq.taf.jce.JceDisplayer;
import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;
import com.qq.taf.jce.JceUtil;

public final class DelCommentResp extends JceStruct
  implements Cloneable
{
  static int cache_retcode = 0;
  public int retcode = 0;

  public DelCommentResp()
  {
  }

  public DelCommentResp(int retcode)
  {
    this.retcode = retcode;
  }

  public String className()
  {
    return "DrabeLor.DelCommentResp";
  }

  /**
   * With only an int field, the shallow copy from Object.clone is already a full, independent
   * copy.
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
    new JceDisplayer(builder, level).display(this.retcode, "retcode");
  }

  public void displaySimple(StringBuilder builder, int level)
  {
    new JceDisplayer(builder, level).displaySimple(this.retcode, false);
  }

  public boolean equals(Object other)
  {
    if (other == null)
      return false;
    return JceUtil.equals(this.retcode, ((DelCommentResp)other).retcode);
  }

  public String fullClassName()
  {
    return "DrabeLor.DelCommentResp";
  }

  public int getRetcode()
  {
    return this.retcode;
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
    this.retcode = stream.read(this.retcode, 0, true);
  }

  public void setRetcode(int retcode)
  {
    this.retcode = retcode;
  }

  /**
   * Tag 0 here must match the tag read in readFrom.
   */
  public void writeTo(JceOutputStream stream)
  {
    stream.write(this.retcode, 0);
  }
}
