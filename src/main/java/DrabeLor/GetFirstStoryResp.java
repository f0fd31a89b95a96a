/*
 * Carries an int retcode and a StoryItem through the JCE tagged format, with retcode under tag 0
 * and storyItem under tag 1. readFrom decodes both as required, using the static cache_storyItem
 * as the template for the nested struct. writeTo emits the same tags in the same order. Both
 * constructors begin with retcode 0 and storyItem null.
 */
package DrabeLor;

import com.qq.taf.jce.JceDisplayer;
import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;
import com.qq.taf.jce.JceUtil;

public final class GetFirstStoryResp extends JceStruct
        implements Cloneable
{

    public GetFirstStoryResp()
    {
        retcode = 0;
        storyItem = null;
    }

    /**
     * The zero and null assignments are replaced at once by the arguments; for example (5, item)
     * leaves retcode 5 and storyItem pointing at item.
     */
    public GetFirstStoryResp(int retcode, StoryItem storyItem)
    {
        this.retcode = 0;
        this.storyItem = null;
        this.retcode = retcode;
        this.storyItem = storyItem;
    }

    public Object clone()
    {
        Object o = null;
        try
        {
            o = super.clone();
        }
        catch(CloneNotSupportedException ex) { }
        return o;
    }

    public void display(StringBuilder sb, int level)
    {
        com.qq.taf.jce.JceDisplayer jcedisplayer = new JceDisplayer(sb, level);
        jcedisplayer.display(retcode, "retcode");
        jcedisplayer.display(storyItem, "storyItem");
    }

    public void displaySimple(StringBuilder sb, int level)
    {
        com.qq.taf.jce.JceDisplayer jcedisplayer = new JceDisplayer(sb, level);
        // retcode passes true and storyItem false, so only the last field lacks a trailing
        // separator.
        jcedisplayer.displaySimple(retcode, true);
        jcedisplayer.displaySimple(storyItem, false);
    }

    public boolean equals(Object o)
    {
        if(o == null)
        {
            return false;
        } else
        {
            GetFirstStoryResp getfirststoryresp = (GetFirstStoryResp)o;
            return JceUtil.equals(retcode, getfirststoryresp.retcode) && JceUtil.equals(storyItem, getfirststoryresp.storyItem);
        }
    }

    public String className()
    {
        return "DrabeLor.GetFirstStoryResp";
    }

    public String fullClassName()
    {
        return "DrabeLor.GetFirstStoryResp";
    }

    public int getRetcode()
    {
        return retcode;
    }

    public StoryItem getStoryItem()
    {
        return storyItem;
    }

    public int hashCode()
    {
        try
        {
            throw new Exception("Need define key first!");
        }
        catch(Exception exception)
        {
            exception.printStackTrace();
        }
        return 0;
    }

    public void readFrom(com.qq.taf.jce.JceInputStream jceinputstream)
    {
        // retcode's current value goes in with tag 0, and the decoded int replaces it.
        retcode = jceinputstream.read(retcode, 0, true);
        // cache_storyItem tells the reader which struct to build for tag 1; the decoded object,
        // not the prototype, is stored.
        storyItem = (StoryItem)jceinputstream.read(cache_storyItem, 1, true);
    }

    public void setRetcode(int retcode)
    {
        this.retcode = retcode;
    }

    public void setStoryItem(StoryItem storyItem)
    {
        this.storyItem = storyItem;
    }

    public void writeTo(JceOutputStream jceoutputstream)
    {
        jceoutputstream.write(retcode, 0);
        // Tags 0 and 1 must match readFrom for a written object to decode into the same fields.
        jceoutputstream.write(storyItem, 1);
    }

    public int retcode;
    public StoryItem storyItem;
    static int cache_retcode = 0;
    /**
     * Created once at class load and shared by every instance as readFrom's prototype for tag 1.
     */
    static StoryItem cache_storyItem = new StoryItem();

}
