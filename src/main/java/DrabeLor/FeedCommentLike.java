/*
 * Pairs an int num with a commentId string and moves both through JCE tagged fields, num at tag 0
 * and commentId at tag 1. Both tags are read as required and written every time, and readFrom and
 * writeTo must keep the same tag numbers. equals compares num first and then commentId, both
 * through JceUtil.
 */
package DrabeLor;

import com.qq.taf.jce.JceDisplayer;
import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;
import com.qq.taf.jce.JceUtil;

public final class FeedCommentLike extends JceStruct
  implements Cloneable
{
  public String commentId = "";
  public int num = 0;

  public FeedCommentLike()
  {
  }

  public FeedCommentLike(int num, String commentId)
  {
    this.num = num;
    this.commentId = commentId;
  }

  public String className()
  {
    return "DrabeLor.FeedCommentLike";
  }

  /**
   * Strings are immutable and num is a primitive, so the shallow copy from Object.clone behaves as
   * an independent copy.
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
    displayer.display(this.num, "num");
    displayer.display(this.commentId, "commentId");
  }

  public void displaySimple(StringBuilder builder, int level)
  {
    JceDisplayer displayer = new JceDisplayer(builder, level);
    // Passing true for num and false for commentId marks num as followed by another field.
    displayer.displaySimple(this.num, true);
    displayer.displaySimple(this.commentId, false);
  }

  public boolean equals(Object other)
  {
    if (other == null)
      return false;
    FeedCommentLike like = (FeedCommentLike)other;
    return (JceUtil.equals(this.num, like.num)) && (JceUtil.equals(this.commentId, like.commentId));
  }

  public String fullClassName()
  {
    return "DrabeLor.FeedCommentLike";
  }

  public String getCommentId()
  {
    return this.commentId;
  }

  public int getNum()
  {
    return this.num;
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
    // The current num is the default passed to the reader; because the tag is required, the
    // decoded value comes from tag 0.
    this.num = stream.read(this.num, 0, true);
    this.commentId = stream.readString(1, true);
  }

  public void setCommentId(String commentId)
  {
    this.commentId = commentId;
  }

  public void setNum(int num)
  {
    this.num = num;
  }

  public void writeTo(JceOutputStream stream)
  {
    stream.write(this.num, 0);
    stream.write(this.commentId, 1);
  }
}
