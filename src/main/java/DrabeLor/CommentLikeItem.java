/*
 * Holds a story id and a list of comment id strings as a JCE struct, and moves both in and out of
 * tagged stream fields. writeTo puts storyId at tag 0 and commentIdList at tag 1, and readFrom
 * reads those same tags back as required fields, so the tag numbers in the two methods must stay
 * matched. display and displaySimple render the same two fields for debugging, and equals compares
 * both through JceUtil.
 */
package DrabeLor;

import com.qq.taf.jce.JceDisplayer;
import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;
import com.qq.taf.jce.JceUtil;

import java.util.ArrayList;

public final class CommentLikeItem extends JceStruct
  implements Cloneable
{
  /**
   * Shared static template list passed to the stream in readFrom; its single empty-string element
   * only marks the element type to decode.
   */
  static ArrayList<String> cache_commentIdList = new ArrayList();
  public ArrayList<String> commentIdList = null;
  public String storyId = "";

  // Prototype element tells the stream reader the list's element type
  static
  {
    cache_commentIdList.add("");
  }

  public CommentLikeItem()
  {
  }

  public CommentLikeItem(String storyId, ArrayList<String> commentIdList)
  {
    this.storyId = storyId;
    this.commentIdList = commentIdList;
  }

  public String className()
  {
    return "DrabeLor.CommentLikeItem";
  }

  /**
   * Object.clone makes a shallow copy, so the clone shares the same commentIdList instance, and
   * changes to that list through one object show in the other.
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
    displayer.display(this.storyId, "storyId");
    displayer.display(this.commentIdList, "commentIdList");
  }

  public void displaySimple(StringBuilder builder, int level)
  {
    JceDisplayer displayer = new JceDisplayer(builder, level);
    displayer.displaySimple(this.storyId, true);
    displayer.displaySimple(this.commentIdList, false);
  }

  public boolean equals(Object other)
  {
    if (other == null)
      return false;
    CommentLikeItem item = (CommentLikeItem)other;
    return (JceUtil.equals(this.storyId, item.storyId)) && (JceUtil.equals(this.commentIdList, item.commentIdList));
  }

  public String fullClassName()
  {
    return "DrabeLor.CommentLikeItem";
  }

  public ArrayList<String> getCommentIdList()
  {
    return this.commentIdList;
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
    this.storyId = stream.readString(0, true);
    // The raw ArrayList cast drops the generic type; the elements are decoded as strings because
    // of the template held in cache_commentIdList.
    this.commentIdList = ((ArrayList)stream.read(cache_commentIdList, 1, true));
  }

  public void setCommentIdList(ArrayList<String> commentIdList)
  {
    this.commentIdList = commentIdList;
  }

  public void setStoryId(String storyId)
  {
    this.storyId = storyId;
  }

  public void writeTo(JceOutputStream stream)
  {
    stream.write(this.storyId, 0);
    stream.write(this.commentIdList, 1);
  }
}
