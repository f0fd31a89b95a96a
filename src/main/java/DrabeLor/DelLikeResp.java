/*
 * Response struct with a retcode and a likeNum, written as JCE tags 0 and 1. The two fields differ
 * on read: retcode is required while likeNum is optional, so a stream holding only tag 0 still
 * decodes. writeTo always writes both.
 */
package DrabeLor;

import com.qq.taf.jce.JceDisplayer;
import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;
import com.qq.taf.jce.JceUtil;

public final class DelLikeResp extends JceStruct
  implements Cloneable
{
  static int cache_retcode = 0;
  public int likeNum = 0;
  public int retcode = 0;

  public DelLikeResp()
  {
  }

  public DelLikeResp(int retcode, int likeNum)
  {
    this.retcode = retcode;
    this.likeNum = likeNum;
  }

  public String className()
  {
    return "DrabeLor.DelLikeResp";
  }

  /**
   * Both fields are ints, so the shallow clone shares nothing with the original.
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
    JceDisplayer displayer = new JceDisplayer(builder, level);
    displayer.display(this.retcode, "retcode");
    displayer.display(this.likeNum, "likeNum");
  }

  public void displaySimple(StringBuilder builder, int level)
  {
    JceDisplayer displayer = new JceDisplayer(builder, level);
    displayer.displaySimple(this.retcode, true);
    displayer.displaySimple(this.likeNum, false);
  }

  public boolean equals(Object other)
  {
    if (other == null)
      return false;
    DelLikeResp resp = (DelLikeResp)other;
    return (JceUtil.equals(this.retcode, resp.retcode)) && (JceUtil.equals(this.likeNum, resp.likeNum));
  }

  public String fullClassName()
  {
    return "DrabeLor.DelLikeResp";
  }

  public int getLikeNum()
  {
    return this.likeNum;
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
    // Optional read: when tag 1 is absent the current likeNum is returned as the default, so a new
    // object keeps 0 and a reused object keeps its earlier count. For example, after
    // setLikeNum(5), reading a stream with only tag 0 leaves likeNum at 5.
    this.likeNum = stream.read(this.likeNum, 1, false);
  }

  public void setLikeNum(int likeNum)
  {
    this.likeNum = likeNum;
  }

  public void setRetcode(int retcode)
  {
    this.retcode = retcode;
  }

  public void writeTo(JceOutputStream stream)
  {
    stream.write(this.retcode, 0);
    stream.write(this.likeNum, 1);
  }
}
