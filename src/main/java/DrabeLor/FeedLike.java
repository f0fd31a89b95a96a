/*
 * Holds a count and a list of FeedCommentLike entries and converts them to and from the JCE tagged
 * binary format. writeTo emits num under tag 0 and the list under tag 1, and readFrom reads the
 * same two tags back, both marked required. The two methods must keep matching tag numbers for a
 * round trip to work. The static one-element list serves readFrom only as a template for the
 * element type, and display and displaySimple render the same two fields as text.
 */
package DrabeLor;

import com.qq.taf.jce.JceDisplayer;
import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;
import com.qq.taf.jce.JceUtil;

import java.util.ArrayList;

public final class FeedLike extends JceStruct
        implements Cloneable
{
    public FeedLike()
    {
    }

    /**
     * The list is stored by reference, so later changes the caller makes to it show through this
     * object.
     */
    public FeedLike(int num, ArrayList<FeedCommentLike> likeCommentIdVec)
    {
        this.num = num;
        this.likeCommentIdVec = likeCommentIdVec;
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
        jcedisplayer.display(num, "num");
        jcedisplayer.display(likeCommentIdVec, "likeCommentIdVec");
    }

    public void displaySimple(StringBuilder sb, int level)
    {
        com.qq.taf.jce.JceDisplayer jcedisplayer = new JceDisplayer(sb, level);
        // num passes true and the list passes false, so only the last field is written without a
        // trailing separator.
        jcedisplayer.displaySimple(num, true);
        jcedisplayer.displaySimple(likeCommentIdVec, false);
    }

    public boolean equals(Object o)
    {
        if(o == null)
        {
            return false;
        } else
        {
            FeedLike feedlike = (FeedLike)o;
            return JceUtil.equals(num, feedlike.num) && JceUtil.equals(likeCommentIdVec, feedlike.likeCommentIdVec);
        }
    }

    public String className()
    {
        return "DrabeLor.FeedLike";
    }

    public String fullClassName()
    {
        return "DrabeLor.FeedLike";
    }

    public ArrayList<FeedCommentLike> getLikeCommentIdVec()
    {
        return likeCommentIdVec;
    }

    public int getNum()
    {
        return num;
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
        num = jceinputstream.read(num, 0, true);
        // cache_likeCommentIdVec is handed over only as a type prototype: its single
        // FeedCommentLike element tells the reader what to build for each entry, and the decoded
        // list replaces likeCommentIdVec.
        likeCommentIdVec = (ArrayList)jceinputstream.read(cache_likeCommentIdVec, 1, true);
    }

    public void setLikeCommentIdVec(ArrayList<FeedCommentLike> likeCommentIdVec)
    {
        this.likeCommentIdVec = likeCommentIdVec;
    }

    public void setNum(int num)
    {
        this.num = num;
    }

    public void writeTo(com.qq.taf.jce.JceOutputStream jceoutputstream)
    {
        // Tags 0 and 1 here must stay in step with the tags read in readFrom.
        jceoutputstream.write(num, 0);
        jceoutputstream.write(likeCommentIdVec, 1);
    }

    /**
     * Filled once in the static block below with one blank element and shared by every instance as
     * readFrom's template.
     */
    static ArrayList<FeedCommentLike> cache_likeCommentIdVec;
    public int num;
    public ArrayList<FeedCommentLike> likeCommentIdVec;

    static 
    {
        cache_likeCommentIdVec = new ArrayList<>();
        cache_likeCommentIdVec.add(new FeedCommentLike());
    }
}
