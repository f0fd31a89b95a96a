/*
 * Describes one shared album entry for a member: an album ID, a member type, a status, a modify
 * date and an album type, kept in public fields with getters and setters. readFrom and writeTo map
 * the fields to JCE tags 0 to 4, with the first four required and the album type optional. equals
 * compares field by field through JceUtil, hashCode returns a constant, and clone defers to the
 * superclass. SharedInfoIndexStore holds lists of these entries.
 */
package BELVELIA;

import com.qq.taf.jce.JceDisplayer;
import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;
import com.qq.taf.jce.JceUtil;

public final class SharedInfoIndexInfo extends JceStruct
    implements Cloneable
{

    public SharedInfoIndexInfo()
    {
        sharedAlbumID = null;
        memberType = 0;
        status = 0;
        modifyDate = 0L;
        sharedAlbumType = 0;
    }

    public Object clone()
    {
        // Stays null, and is returned as null, if the superclass clone throws
        // CloneNotSupportedException.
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
        jcedisplayer.display(sharedAlbumID, "sharedAlbumID");
        jcedisplayer.display(memberType, "memberType");
        jcedisplayer.display(status, "status");
        jcedisplayer.display(modifyDate, "modifyDate");
        jcedisplayer.display(sharedAlbumType, "sharedAlbumType");
    }

    public void displaySimple(StringBuilder stringbuilder, int level)
    {
        JceDisplayer jcedisplayer = new JceDisplayer(stringbuilder, level);
        // Passes true after each value but the last, so separators fall between fields and none
        // follows sharedAlbumType.
        jcedisplayer.displaySimple(sharedAlbumID, true);
        jcedisplayer.displaySimple(memberType, true);
        jcedisplayer.displaySimple(status, true);
        jcedisplayer.displaySimple(modifyDate, true);
        jcedisplayer.displaySimple(sharedAlbumType, false);
    }

    public boolean equals(Object obj)
    {
        // Null yields false, and any non-null argument is cast straight to this class, so an
        // object of another type raises ClassCastException.
        if(obj == null)
        {
            return false;
        } else
        {
            SharedInfoIndexInfo sharedinfoindexinfo = (SharedInfoIndexInfo)obj;
            // All five fields, the album ID included, must match for a true result.
            return JceUtil.equals(sharedAlbumID, sharedinfoindexinfo.sharedAlbumID) && JceUtil.equals(memberType, sharedinfoindexinfo.memberType) && JceUtil.equals(status, sharedinfoindexinfo.status) && JceUtil.equals(modifyDate, sharedinfoindexinfo.modifyDate) && JceUtil.equals(sharedAlbumType, sharedinfoindexinfo.sharedAlbumType);
        }
    }

    public String fullClassName()
    {
        return "BELVELIA.SharedInfoIndexInfo";
    }

    public String className()
    {
        return "BELVELIA.SharedInfoIndexInfo";
    }

    public int getMemberType()
    {
        return memberType;
    }

    public long getModifyDate()
    {
        return modifyDate;
    }

    public SharedAlbumID getSharedAlbumID()
    {
        return sharedAlbumID;
    }

    public int getSharedAlbumType()
    {
        return sharedAlbumType;
    }

    public int getStatus()
    {
        return status;
    }

    public int hashCode()
    {
        // Prints a stack trace on every call and returns 0 for every instance, so hash-based
        // collections put all entries in one bucket.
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
        // Tags 0 to 3 are required, so a stream missing any of them makes decoding fail.
        // cache_sharedAlbumID only tells the decoder which struct type to build.
        sharedAlbumID = (SharedAlbumID)jceinputstream.read(cache_sharedAlbumID, 0, true);
        memberType = jceinputstream.read(memberType, 1, true);
        status = jceinputstream.read(status, 2, true);
        modifyDate = jceinputstream.read(modifyDate, 3, true);
        // Tag 4 is optional, so data without it keeps the current sharedAlbumType, which is 0 on a
        // fresh instance.
        sharedAlbumType = jceinputstream.read(sharedAlbumType, 4, false);
    }

    public void setMemberType(int memberType)
    {
        this.memberType = memberType;
    }

    public void setModifyDate(long modifyDate)
    {
        this.modifyDate = modifyDate;
    }

    public void setSharedAlbumID(SharedAlbumID sharedAlbumID)
    {
        this.sharedAlbumID = sharedAlbumID;
    }

    public void setSharedAlbumType(int sharedAlbumType)
    {
        this.sharedAlbumType = sharedAlbumType;
    }

    public void setStatus(int status)
    {
        this.status = status;
    }

    /**
     * Tags and order mirror readFrom, and renumbering one side without the other breaks decoding
     * of existing data.
     */
    public void writeTo(JceOutputStream jceoutputstream)
    {
        jceoutputstream.write(sharedAlbumID, 0);
        jceoutputstream.write(memberType, 1);
        jceoutputstream.write(status, 2);
        jceoutputstream.write(modifyDate, 3);
        jceoutputstream.write(sharedAlbumType, 4);
    }

    public SharedInfoIndexInfo(SharedAlbumID sharedAlbumID, int memberType, int status, long modifyDate, int sharedAlbumType)
    {
        // Defaults are set first and then replaced by the arguments, so a null sharedAlbumID is
        // stored as null.
        this.sharedAlbumID = null;
        this.memberType = 0;
        this.status = 0;
        this.modifyDate = 0L;
        this.sharedAlbumType = 0;
        this.sharedAlbumID = sharedAlbumID;
        this.memberType = memberType;
        this.status = status;
        this.modifyDate = modifyDate;
        this.sharedAlbumType = sharedAlbumType;
    }

    public SharedAlbumID sharedAlbumID;
    public int memberType;
    public int status;
    public long modifyDate;
    public int sharedAlbumType;
    static SharedAlbumID cache_sharedAlbumID = new SharedAlbumID();
    static int cache_memberType = 0;
    static int cache_status = 0;
    static int cache_sharedAlbumType = 0;

}
