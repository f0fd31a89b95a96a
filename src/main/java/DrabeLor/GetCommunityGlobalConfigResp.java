/*
 * Carries two on/off flags, communityOpen and commentOpen, through the JCE tagged format under
 * tags 0 and 1. Both constructors first set both flags to true, unlike Java's false default for a
 * boolean field. readFrom hands each field's current value to the reader along with its tag, and
 * writeTo writes the same tags in the same order, so the two methods must change together.
 */
package DrabeLor;

import com.qq.taf.jce.JceDisplayer;
import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;
import com.qq.taf.jce.JceUtil;

public final class GetCommunityGlobalConfigResp extends JceStruct
        implements Cloneable
{

    /**
     * Both default to true, so a fresh object reports both flags open until readFrom or a setter
     * changes them.
     */
    public GetCommunityGlobalConfigResp()
    {
        communityOpen = true;
        commentOpen = true;
    }

    /**
     * The true assignments are overwritten at once by the arguments, so the result matches the
     * arguments exactly; for example (false, true) leaves communityOpen false and commentOpen
     * true.
     */
    public GetCommunityGlobalConfigResp(boolean communityOpen, boolean commentOpen)
    {
        this.communityOpen = true;
        this.commentOpen = true;
        this.communityOpen = communityOpen;
        this.commentOpen = commentOpen;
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
        jcedisplayer.display(communityOpen, "communityOpen");
        jcedisplayer.display(commentOpen, "commentOpen");
    }

    public void displaySimple(StringBuilder sb, int level)
    {
        com.qq.taf.jce.JceDisplayer jcedisplayer = new JceDisplayer(sb, level);
        // communityOpen passes true and commentOpen passes false, so the separator comes only
        // between the two values.
        jcedisplayer.displaySimple(communityOpen, true);
        jcedisplayer.displaySimple(commentOpen, false);
    }

    public boolean equals(Object o)
    {
        if(o == null)
        {
            return false;
        } else
        {
            GetCommunityGlobalConfigResp getcommunityglobalconfigresp = (GetCommunityGlobalConfigResp)o;
            return JceUtil.equals(communityOpen, getcommunityglobalconfigresp.communityOpen) &&
                    JceUtil.equals(commentOpen, getcommunityglobalconfigresp.commentOpen);
        }
    }

    public String className()
    {
        return "DrabeLor.GetCommunityGlobalConfigResp";
    }

    public String fullClassName()
    {
        return "DrabeLor.GetCommunityGlobalConfigResp";
    }

    public boolean getCommentOpen()
    {
        return commentOpen;
    }

    public boolean getCommunityOpen()
    {
        return communityOpen;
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

    public void readFrom(JceInputStream jceinputstream)
    {
        // Both tags are marked required, and the field's current value is passed in with each tag
        // before the decoded value is assigned back.
        communityOpen = jceinputstream.read(communityOpen, 0, true);
        commentOpen = jceinputstream.read(commentOpen, 1, true);
    }

    public void setCommentOpen(boolean commentOpen)
    {
        this.commentOpen = commentOpen;
    }

    public void setCommunityOpen(boolean communityOpen)
    {
        this.communityOpen = communityOpen;
    }

    public void writeTo(JceOutputStream jceoutputstream)
    {
        // Tag order 0 then 1 matches readFrom; renumbering one side alone would pair each flag
        // with the wrong tag.
        jceoutputstream.write(communityOpen, 0);
        jceoutputstream.write(commentOpen, 1);
    }

    public boolean communityOpen;
    public boolean commentOpen;
}
