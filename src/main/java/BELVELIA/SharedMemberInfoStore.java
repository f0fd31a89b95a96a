/*
 * Records one album member as a UIN, a member type and a join timestamp, mapped to required JCE
 * tags 0 to 2. SharedInfoStore keeps a list of these, so this layout is part of that record's
 * encoding. equals compares the three fields, hashCode returns a constant, and clone defers to the
 * superclass.
 */
package BELVELIA;

import com.qq.taf.jce.JceDisplayer;
import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;
import com.qq.taf.jce.JceUtil;

public final class SharedMemberInfoStore extends JceStruct
    implements Cloneable
{

    public SharedMemberInfoStore()
    {
        UIN = 0L;
        memberType = 0;
        joinTimestamp = 0L;
    }

    public Object clone()
    {
        // Null comes back if the superclass clone throws CloneNotSupportedException.
        Object copy = null;
        try
        {
            copy = super.clone();
        }
        catch(CloneNotSupportedException clonenotsupportedexception) { }
        return copy;
    }

    public void display(StringBuilder stringbuilder, int level)
    {
        JceDisplayer jcedisplayer = new JceDisplayer(stringbuilder, level);
        jcedisplayer.display(UIN, "UIN");
        jcedisplayer.display(memberType, "memberType");
        jcedisplayer.display(joinTimestamp, "joinTimestamp");
    }

    public void displaySimple(StringBuilder stringbuilder, int level)
    {
        JceDisplayer jcedisplayer = new JceDisplayer(stringbuilder, level);
        // The separator flag is true for the first two values and false for joinTimestamp, the
        // last one.
        jcedisplayer.displaySimple(UIN, true);
        jcedisplayer.displaySimple(memberType, true);
        jcedisplayer.displaySimple(joinTimestamp, false);
    }

    public boolean equals(Object obj)
    {
        // Null gives false, and other classes raise ClassCastException at the cast; otherwise UIN,
        // member type and join timestamp must all match.
        if(obj == null)
        {
            return false;
        } else
        {
            SharedMemberInfoStore sharedmemberinfostore = (SharedMemberInfoStore)obj;
            return JceUtil.equals(UIN, sharedmemberinfostore.UIN) && JceUtil.equals(memberType, sharedmemberinfostore.memberType) && JceUtil.equals(joinTimestamp, sharedmemberinfostore.joinTimestamp);
        }
    }

    public String fullClassName()
    {
        return "BELVELIA.SharedMemberInfoStore";
    }

    public String className()
    {
        return "BELVELIA.SharedMemberInfoStore";
    }

    public long getJoinTimestamp()
    {
        return joinTimestamp;
    }

    public int getMemberType()
    {
        return memberType;
    }

    public long getUIN()
    {
        return UIN;
    }

    public int hashCode()
    {
        // Prints a stack trace and returns 0 whatever the field values.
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
        // Each tag is required, so a member entry missing its join timestamp at tag 2 makes the
        // read fail.
        UIN = jceinputstream.read(UIN, 0, true);
        memberType = jceinputstream.read(memberType, 1, true);
        joinTimestamp = jceinputstream.read(joinTimestamp, 2, true);
    }

    public void setJoinTimestamp(long joinTimestamp)
    {
        this.joinTimestamp = joinTimestamp;
    }

    public void setMemberType(int memberType)
    {
        this.memberType = memberType;
    }

    public void setUIN(long uin)
    {
        UIN = uin;
    }

    public void writeTo(JceOutputStream jceoutputstream)
    {
        // Tag numbers must stay in step with readFrom, because SharedInfoStore's member list at
        // tag 3 is decoded element by element with these tags.
        jceoutputstream.write(UIN, 0);
        jceoutputstream.write(memberType, 1);
        jceoutputstream.write(joinTimestamp, 2);
    }

    public SharedMemberInfoStore(long uin, int memberType, long joinTimestamp)
    {
        this.UIN = 0L;
        // Zero defaults are set and then overwritten, so the result holds exactly the arguments.
        this.memberType = 0;
        this.joinTimestamp = 0L;
        this.UIN = uin;
        this.memberType = memberType;
        this.joinTimestamp = joinTimestamp;
    }

    public long UIN;
    public int memberType;
    public long joinTimestamp;
    static int cache_memberType;
}
