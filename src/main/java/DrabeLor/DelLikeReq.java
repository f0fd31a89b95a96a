/*
 * Request struct pairing a MobileInfo with a commentId and a storyId, encoded as JCE tags 0, 1 and
 * 2 in that order. Its layout matches DelCommentReq field for field, but it is a separate type, so
 * a change to one class does not carry over to the other. readFrom treats all three tags as
 * required and writeTo writes every field each time.
 */
package DrabeLor;

import BELVELIA.MobileInfo;

import com.qq.taf.jce.JceDisplayer;
import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;
import com.qq.taf.jce.JceUtil;

public final class DelLikeReq extends JceStruct
  implements Cloneable
{
  /**
   * Template instance handed to stream.read in readFrom to identify the struct type at tag 0; one
   * static object serves every decode.
   */
  static MobileInfo cache_mobileInfo = new MobileInfo();
  public String commentId = "";
  public MobileInfo mobileInfo = null;
  public String storyId = "";

  public DelLikeReq()
  {
  }

  public DelLikeReq(MobileInfo mobileInfo, String commentId, String storyId)
  {
    this.mobileInfo = mobileInfo;
    this.commentId = commentId;
    this.storyId = storyId;
  }

  public String className()
  {
    return "DrabeLor.DelLikeReq";
  }

  /**
   * Object.clone copies references, so the original and the clone share one MobileInfo and changes
   * to it appear in both.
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
    displayer.display(this.mobileInfo, "mobileInfo");
    displayer.display(this.commentId, "commentId");
    displayer.display(this.storyId, "storyId");
  }

  public void displaySimple(StringBuilder builder, int level)
  {
    JceDisplayer displayer = new JceDisplayer(builder, level);
    displayer.displaySimple(this.mobileInfo, true);
    displayer.displaySimple(this.commentId, true);
    displayer.displaySimple(this.storyId, false);
  }

  public boolean equals(Object other)
  {
    if (other == null)
      return false;
    DelLikeReq req = (DelLikeReq)other;
    return (JceUtil.equals(this.mobileInfo, req.mobileInfo)) && (JceUtil.equals(this.commentId, req.commentId)) && (JceUtil.equals(this.storyId, req.storyId));
  }

  public String fullClassName()
  {
    return "DrabeLor.DelLikeReq";
  }

  public String getCommentId()
  {
    return this.commentId;
  }

  public MobileInfo getMobileInfo()
  {
    return this.mobileInfo;
  }

  public String getStoryId()
  {
    return this.storyId;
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
    this.mobileInfo = ((MobileInfo)stream.read(cache_mobileInfo, 0, true));
    this.commentId = stream.readString(1, true);
    this.storyId = stream.readString(2, true);
  }

  public void setCommentId(String commentId)
  {
    this.commentId = commentId;
  }

  public void setMobileInfo(MobileInfo mobileInfo)
  {
    this.mobileInfo = mobileInfo;
  }

  public void setStoryId(String storyId)
  {
    this.storyId = storyId;
  }

  /**
   * Tags here mirror readFrom: mobileInfo 0, commentId 1, storyId 2; changing one side alone
   * breaks decoding on the other.
   */
  public void writeTo(JceOutputStream stream)
  {
    stream.write(this.mobileInfo, 0);
    stream.write(this.commentId, 1);
    stream.write(this.storyId, 2);
  }
}
