/*
 * Request struct that names a comment, by commentId, within a story, by storyId, together with a
 * MobileInfo, and serializes all three as JCE tagged fields. writeTo emits mobileInfo at tag 0,
 * commentId at tag 1 and storyId at tag 2, and readFrom reads those same tags back as required, so
 * the tag numbers in both methods must stay in step. The display methods list the fields in the
 * same order, with displaySimple passing true for each field that is followed by another.
 */
package DrabeLor;

import BELVELIA.MobileInfo;

import com.qq.taf.jce.JceDisplayer;
import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;
import com.qq.taf.jce.JceUtil;

public final class DelCommentReq extends JceStruct
  implements Cloneable
{
  /**
   * Static template passed to stream.read so the decoder knows which struct type sits at tag 0;
   * one object is shared by every readFrom call.
   */
  static MobileInfo cache_mobileInfo = new MobileInfo();
  public String commentId = "";
  public MobileInfo mobileInfo = null;
  public String storyId = "";

  public DelCommentReq()
  {
  }

  public DelCommentReq(MobileInfo mobileInfo, String commentId, String storyId)
  {
    this.mobileInfo = mobileInfo;
    this.commentId = commentId;
    this.storyId = storyId;
  }

  public String className()
  {
    return "DrabeLor.DelCommentReq";
  }

  /**
   * Shallow copy: the clone refers to the same MobileInfo object as the original.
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
    DelCommentReq req = (DelCommentReq)other;
    return (JceUtil.equals(this.mobileInfo, req.mobileInfo)) && (JceUtil.equals(this.commentId, req.commentId)) && (JceUtil.equals(this.storyId, req.storyId));
  }

  public String fullClassName()
  {
    return "DrabeLor.DelCommentReq";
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
    // All three fields are required on read, and mobileInfo is replaced by whatever object the
    // stream returns for tag 0.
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

  public void writeTo(JceOutputStream stream)
  {
    stream.write(this.mobileInfo, 0);
    stream.write(this.commentId, 1);
    stream.write(this.storyId, 2);
  }
}
