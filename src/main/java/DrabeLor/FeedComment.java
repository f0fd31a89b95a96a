/*
 * Wraps a list of Comment structs as a single JCE field at tag 0, required when read. readFrom
 * decodes the list using the static template list, writeTo encodes commentList as it stands, and
 * the display methods and equals each hand the whole list to the JCE helpers.
 */
package DrabeLor;

import com.qq.taf.jce.JceDisplayer;
import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;
import com.qq.taf.jce.JceUtil;

import java.util.ArrayList;

public final class FeedComment extends JceStruct
  implements Cloneable
{
  /**
   * Template list whose one default Comment tells the decoder which element type to build for tag
   * 0; it is static and shared by every readFrom call.
   */
  static ArrayList<Comment> cache_commentList = new ArrayList();
  public ArrayList<Comment> commentList = null;

  // Prototype element tells the stream reader the list's element type
  static
  {
    Comment comment = new Comment();
    cache_commentList.add(comment);
  }

  public FeedComment()
  {
  }

  public FeedComment(ArrayList<Comment> commentList)
  {
    this.commentList = commentList;
  }

  public String className()
  {
    return "DrabeLor.FeedComment";
  }

  /**
   * The shallow clone shares the same commentList and its Comment objects with the original.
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
    new JceDisplayer(builder, level).display(this.commentList, "commentList");
  }

  public void displaySimple(StringBuilder builder, int level)
  {
    new JceDisplayer(builder, level).displaySimple(this.commentList, false);
  }

  public boolean equals(Object other)
  {
    if (other == null)
      return false;
    return JceUtil.equals(this.commentList, ((FeedComment)other).commentList);
  }

  public String fullClassName()
  {
    return "DrabeLor.FeedComment";
  }

  public ArrayList<Comment> getCommentList()
  {
    return this.commentList;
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
    // The raw ArrayList cast relies on the element type coming from cache_commentList.
    this.commentList = ((ArrayList)stream.read(cache_commentList, 0, true));
  }

  public void setCommentList(ArrayList<Comment> commentList)
  {
    this.commentList = commentList;
  }

  public void writeTo(JceOutputStream stream)
  {
    stream.write(this.commentList, 0);
  }
}
