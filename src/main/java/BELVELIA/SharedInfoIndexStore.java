/*
 * Wraps a list of SharedInfoIndexInfo entries as a JCE struct whose only field sits at tag 1,
 * which is required on read. A static one-element list gives the decoder the element type. equals,
 * display and clone work on the whole list, while hashCode returns a constant.
 */
package BELVELIA;

import com.qq.taf.jce.JceDisplayer;
import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;
import com.qq.taf.jce.JceUtil;

import java.util.ArrayList;

public final class SharedInfoIndexStore extends JceStruct
    implements Cloneable
{

    public SharedInfoIndexStore()
    {
        sharedInfoIndexInfoList = null;
    }

    public Object clone()
    {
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
        jcedisplayer.display(sharedInfoIndexInfoList, "sharedInfoIndexInfoList");
    }

    public void displaySimple(StringBuilder stringbuilder, int level)
    {
        JceDisplayer jcedisplayer = new JceDisplayer(stringbuilder, level);
        jcedisplayer.displaySimple(sharedInfoIndexInfoList, false);
    }

    public boolean equals(Object obj)
    {
        if(obj == null)
        {
            return false;
        } else
        {
            SharedInfoIndexStore sharedinfoindexstore = (SharedInfoIndexStore)obj;
            // Null gives false, and another class throws ClassCastException from the cast;
            // otherwise the two lists are compared through JceUtil.
            return JceUtil.equals(sharedInfoIndexInfoList, sharedinfoindexstore.sharedInfoIndexInfoList);
        }
    }

    public String fullClassName()
    {
        return "BELVELIA.SharedInfoIndexStore";
    }

    public String className()
    {
        return "BELVELIA.SharedInfoIndexStore";
    }

    public ArrayList<SharedInfoIndexInfo> getSharedInfoIndexInfoList()
    {
        return sharedInfoIndexInfoList;
    }

    public int hashCode()
    {
        // Every call prints a stack trace and returns 0.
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
        // The list sits at tag 1, not 0, and writeTo uses the same number. A stream without tag 1
        // makes decoding fail.
        sharedInfoIndexInfoList = (ArrayList)jceinputstream.read(cache_sharedInfoIndexInfoList, 1, true);
    }

    public void setSharedInfoIndexInfoList(ArrayList<SharedInfoIndexInfo> sharedInfoIndexInfoList)
    {
        this.sharedInfoIndexInfoList = sharedInfoIndexInfoList;
    }

    public void writeTo(JceOutputStream jceoutputstream)
    {
        jceoutputstream.write(sharedInfoIndexInfoList, 1);
    }

    public SharedInfoIndexStore(ArrayList<SharedInfoIndexInfo> sharedInfoIndexInfoList)
    {
        this.sharedInfoIndexInfoList = null;
        // Stores the caller's list reference as given.
        this.sharedInfoIndexInfoList = sharedInfoIndexInfoList;
    }

    public ArrayList<SharedInfoIndexInfo> sharedInfoIndexInfoList;
    static ArrayList<SharedInfoIndexInfo> cache_sharedInfoIndexInfoList;

    /**
     * Holds a single default entry so the decoder can take the element type from the list's first
     * item.
     */
    static 
    {
        cache_sharedInfoIndexInfoList = new ArrayList<>();
        cache_sharedInfoIndexInfoList.add(new SharedInfoIndexInfo());
    }
}
