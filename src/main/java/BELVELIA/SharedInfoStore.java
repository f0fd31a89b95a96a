/*
 * Top-level record of one shared album: an owner UIN, an album type, a SharedInfoCommon, a list of
 * SharedMemberInfoStore members, a SharedFeedIndexStore and a creation date. readFrom and writeTo
 * map these to JCE tags 0 to 5 in the same order, and every tag is required on read. Static
 * templates give the decoder the nested types, including a one-element member list for the element
 * type. equals checks all six fields, hashCode returns a constant, and clone defers to the
 * superclass.
 */
package BELVELIA;

import com.qq.taf.jce.JceDisplayer;
import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;
import com.qq.taf.jce.JceUtil;

import java.util.ArrayList;

public final class SharedInfoStore extends JceStruct
    implements Cloneable
{

    public SharedInfoStore()
    {
        masterUIN = 0L;
        sharedAlbumType = 0;
        sharedInfoCommon = null;
        sharedMemberInfoVec = null;
        sharedFeedIndexStore = null;
        createDate = 0L;
    }

    public Object clone()
    {
        // Null is returned if the superclass clone throws CloneNotSupportedException.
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
        jcedisplayer.display(masterUIN, "masterUIN");
        jcedisplayer.display(sharedAlbumType, "sharedAlbumType");
        jcedisplayer.display(sharedInfoCommon, "sharedInfoCommon");
        jcedisplayer.display(sharedMemberInfoVec, "sharedMemberInfoVec");
        jcedisplayer.display(sharedFeedIndexStore, "sharedFeedIndexStore");
        jcedisplayer.display(createDate, "createDate");
    }

    public void displaySimple(StringBuilder stringbuilder, int level)
    {
        JceDisplayer jcedisplayer = new JceDisplayer(stringbuilder, level);
        // Every field except createDate passes true, so values are separated with no trailing
        // separator.
        jcedisplayer.displaySimple(masterUIN, true);
        jcedisplayer.displaySimple(sharedAlbumType, true);
        jcedisplayer.displaySimple(sharedInfoCommon, true);
        jcedisplayer.displaySimple(sharedMemberInfoVec, true);
        jcedisplayer.displaySimple(sharedFeedIndexStore, true);
        jcedisplayer.displaySimple(createDate, false);
    }

    public boolean equals(Object obj)
    {
        if(obj == null)
        {
            return false;
        } else
        {
            SharedInfoStore sharedinfostore = (SharedInfoStore)obj;
            // The numbers, the nested structs and the member list are all compared through
            // JceUtil, and the check stops at the first mismatch.
            return JceUtil.equals(masterUIN, sharedinfostore.masterUIN) && JceUtil.equals(sharedAlbumType, sharedinfostore.sharedAlbumType) && JceUtil.equals(sharedInfoCommon, sharedinfostore.sharedInfoCommon) && JceUtil.equals(sharedMemberInfoVec, sharedinfostore.sharedMemberInfoVec) && JceUtil.equals(sharedFeedIndexStore, sharedinfostore.sharedFeedIndexStore) && JceUtil.equals(createDate, sharedinfostore.createDate);
        }
    }

    public String fullClassName()
    {
        return "BELVELIA.SharedInfoStore";
    }

    public String className()
    {
        return "BELVELIA.SharedInfoStore";
    }

    public long getCreateDate()
    {
        return createDate;
    }

    public long getMasterUIN()
    {
        return masterUIN;
    }

    public int getSharedAlbumType()
    {
        return sharedAlbumType;
    }

    public SharedFeedIndexStore getSharedFeedIndexStore()
    {
        return sharedFeedIndexStore;
    }

    public SharedInfoCommon getSharedInfoCommon()
    {
        return sharedInfoCommon;
    }

    public ArrayList<SharedMemberInfoStore> getSharedMemberInfoVec()
    {
        return sharedMemberInfoVec;
    }

    public int hashCode()
    {
        // Prints a stack trace and returns 0 on each call, the same for all instances.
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
        // All six tags are required, so data lacking any of them, such as a record without
        // createDate at tag 5, makes decoding fail instead of leaving a default.
        masterUIN = jceinputstream.read(masterUIN, 0, true);
        sharedAlbumType = jceinputstream.read(sharedAlbumType, 1, true);
        // The cache_ objects only tell the decoder which nested type to build at tags 2 to 4.
        sharedInfoCommon = (SharedInfoCommon)jceinputstream.read(cache_sharedInfoCommon, 2, true);
        sharedMemberInfoVec = (ArrayList)jceinputstream.read(cache_sharedMemberInfoVec, 3, true);
        sharedFeedIndexStore = (SharedFeedIndexStore)jceinputstream.read(cache_sharedFeedIndexStore, 4, true);
        createDate = jceinputstream.read(createDate, 5, true);
    }

    public void setCreateDate(long createDate)
    {
        this.createDate = createDate;
    }

    public void setMasterUIN(long masterUIN)
    {
        this.masterUIN = masterUIN;
    }

    public void setSharedAlbumType(int sharedAlbumType)
    {
        this.sharedAlbumType = sharedAlbumType;
    }

    public void setSharedFeedIndexStore(SharedFeedIndexStore sharedFeedIndexStore)
    {
        this.sharedFeedIndexStore = sharedFeedIndexStore;
    }

    public void setSharedInfoCommon(SharedInfoCommon sharedInfoCommon)
    {
        this.sharedInfoCommon = sharedInfoCommon;
    }

    public void setSharedMemberInfoVec(ArrayList<SharedMemberInfoStore> sharedMemberInfoVec)
    {
        this.sharedMemberInfoVec = sharedMemberInfoVec;
    }

    public void writeTo(JceOutputStream jceoutputstream)
    {
        // Order and tag numbers must match readFrom one for one.
        jceoutputstream.write(masterUIN, 0);
        jceoutputstream.write(sharedAlbumType, 1);
        jceoutputstream.write(sharedInfoCommon, 2);
        jceoutputstream.write(sharedMemberInfoVec, 3);
        jceoutputstream.write(sharedFeedIndexStore, 4);
        jceoutputstream.write(createDate, 5);
    }

    public SharedInfoStore(long masterUIN, int sharedAlbumType, SharedInfoCommon sharedInfoCommon, ArrayList<SharedMemberInfoStore> sharedMemberInfoVec, SharedFeedIndexStore sharedFeedIndexStore, long createDate)
    {
        // The zero and null defaults are overwritten right after, and the references are stored
        // without copying.
        this.masterUIN = 0L;
        this.sharedAlbumType = 0;
        this.sharedInfoCommon = null;
        this.sharedMemberInfoVec = null;
        this.sharedFeedIndexStore = null;
        this.createDate = 0L;
        this.masterUIN = masterUIN;
        this.sharedAlbumType = sharedAlbumType;
        this.sharedInfoCommon = sharedInfoCommon;
        this.sharedMemberInfoVec = sharedMemberInfoVec;
        this.sharedFeedIndexStore = sharedFeedIndexStore;
        this.createDate = createDate;
    }

    public long masterUIN;
    public int sharedAlbumType;
    public SharedInfoCommon sharedInfoCommon;
    public ArrayList<SharedMemberInfoStore> sharedMemberInfoVec;
    public SharedFeedIndexStore sharedFeedIndexStore;
    public long createDate;
    static int cache_sharedAlbumType = 0;
    /**
     * Template passed to the decoder for tag 2.
     */
    static SharedInfoCommon cache_sharedInfoCommon = new SharedInfoCommon();
    static ArrayList<SharedMemberInfoStore> cache_sharedMemberInfoVec;
    static SharedFeedIndexStore cache_sharedFeedIndexStore;

    /**
     * Builds the member-list template with one SharedMemberInfoStore, from which the element type
     * is taken, and the feed index template for tag 4.
     */
    static 
    {
        cache_sharedMemberInfoVec = new ArrayList<>();
        cache_sharedMemberInfoVec.add(new SharedMemberInfoStore());
        cache_sharedFeedIndexStore = new SharedFeedIndexStore();
    }
}
