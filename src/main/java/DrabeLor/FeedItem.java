/*
 * Feed entry holding an int type plus an optional StoryItem and an optional BannerItem, encoded as
 * JCE tags 0, 1 and 2. type is always written and read as required, while story and banner are
 * read as optional and writeTo emits each only when non-null, so an item may carry either, both or
 * neither. equals and the display methods cover all three fields.
 */
package DrabeLor;

import com.qq.taf.jce.JceDisplayer;
import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;
import com.qq.taf.jce.JceUtil;

public final class FeedItem extends JceStruct
  implements Cloneable
{
  /**
   * Static templates give stream.read the struct types to decode at tags 1 and 2; they are shared
   * by every readFrom call.
   */
  static BannerItem cache_banner = new BannerItem();
  static StoryItem cache_story = new StoryItem();
  static int cache_type = 0;
  public BannerItem banner = null;
  public StoryItem story = null;
  public int type = 0;

  public FeedItem()
  {
  }

  public FeedItem(int type, StoryItem story, BannerItem banner)
  {
    this.type = type;
    this.story = story;
    this.banner = banner;
  }

  public String className()
  {
    return "DrabeLor.FeedItem";
  }

  /**
   * The shallow clone shares the story and banner objects with the original.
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
    displayer.display(this.type, "type");
    displayer.display(this.story, "story");
    displayer.display(this.banner, "banner");
  }

  public void displaySimple(StringBuilder builder, int level)
  {
    JceDisplayer displayer = new JceDisplayer(builder, level);
    displayer.displaySimple(this.type, true);
    displayer.displaySimple(this.story, true);
    displayer.displaySimple(this.banner, false);
  }

  public boolean equals(Object other)
  {
    if (other == null)
      return false;
    FeedItem item = (FeedItem)other;
    return (JceUtil.equals(this.type, item.type)) && (JceUtil.equals(this.story, item.story)) && (JceUtil.equals(this.banner, item.banner));
  }

  public String fullClassName()
  {
    return "DrabeLor.FeedItem";
  }

  public BannerItem getBanner()
  {
    return this.banner;
  }

  public StoryItem getStory()
  {
    return this.story;
  }

  public int getType()
  {
    return this.type;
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
    this.type = stream.read(this.type, 0, true);
    // Marked optional to match the null checks in writeTo, so a stream without tag 1 or tag 2
    // still decodes the remaining fields.
    this.story = ((StoryItem)stream.read(cache_story, 1, false));
    this.banner = ((BannerItem)stream.read(cache_banner, 2, false));
  }

  public void setBanner(BannerItem banner)
  {
    this.banner = banner;
  }

  public void setStory(StoryItem story)
  {
    this.story = story;
  }

  public void setType(int type)
  {
    this.type = type;
  }

  // Optional fields are only written when present
  public void writeTo(JceOutputStream stream)
  {
    // type is a primitive and needs no null check, so tag 0 is always present, as readFrom
    // requires.
    stream.write(this.type, 0);
    if (this.story != null)
      stream.write(this.story, 1);
    if (this.banner != null)
      stream.write(this.banner, 2);
  }
}
