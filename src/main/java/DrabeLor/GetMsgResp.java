/*
 * Carries a response of four fields through the JCE tagged format: int retcode at tag 0, a list of
 * Msg at tag 1, int newMsgNum at tag 2 and long updateTime at tag 3. writeTo and readFrom walk
 * these tags in the same ascending order, and all four are read as required. The static
 * one-element list gives readFrom the Msg element type. Both constructors start from retcode 0, a
 * null list, newMsgNum 0 and updateTime 0 before any arguments are applied.
 */
package DrabeLor;

import com.qq.taf.jce.JceDisplayer;
import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;
import com.qq.taf.jce.JceUtil;

import java.util.ArrayList;

public final class GetMsgResp extends JceStruct
        implements Cloneable
{

    public GetMsgResp()
    {
        retcode = 0;
        msgList = null;
        newMsgNum = 0;
        updateTime = 0L;
    }

    /**
     * The zero and null starting values are replaced at once by the arguments; for example (0,
     * list, 3, 1000L) stores that list, newMsgNum 3 and updateTime 1000.
     */
    public GetMsgResp(int retcode, ArrayList<Msg> msgList, int newMsgNum, long updateTime)
    {
        this.retcode = 0;
        this.msgList = null;
        // The list is kept by reference, so the caller's later changes to it are visible through
        // msgList.
        this.newMsgNum = 0;
        this.updateTime = 0L;
        this.retcode = retcode;
        this.msgList = msgList;
        this.newMsgNum = newMsgNum;
        this.updateTime = updateTime;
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
        jcedisplayer.display(msgList, "msgList");
        jcedisplayer.display(newMsgNum, "newMsgNum");
        jcedisplayer.display(updateTime, "updateTime");
    }

    public void displaySimple(StringBuilder sb, int level)
    {
        com.qq.taf.jce.JceDisplayer jcedisplayer = new JceDisplayer(sb, level);
        // The first three fields pass true and updateTime passes false, so separators fall between
        // the four values but not after the last.
        jcedisplayer.displaySimple(retcode, true);
        jcedisplayer.displaySimple(msgList, true);
        jcedisplayer.displaySimple(newMsgNum, true);
        jcedisplayer.displaySimple(updateTime, false);
    }

    public boolean equals(Object obj)
    {
        if(obj == null)
        {
            return false;
        } else
        {
            GetMsgResp getmsgresp = (GetMsgResp)obj;
            // Fields are compared in tag order, and the chain stops at the first mismatch.
            return JceUtil.equals(retcode, getmsgresp.retcode) && JceUtil.equals(msgList, getmsgresp.msgList) && JceUtil.equals(newMsgNum, getmsgresp.newMsgNum) && JceUtil.equals(updateTime, getmsgresp.updateTime);
        }
    }

    public String className()
    {
        return "DrabeLor.GetMsgResp";
    }

    public String fullClassName()
    {
        return "DrabeLor.GetMsgResp";
    }

    public ArrayList<Msg> getMsgList()
    {
        return msgList;
    }

    public int getNewMsgNum()
    {
        return newMsgNum;
    }

    public int getRetcode()
    {
        return retcode;
    }

    public long getUpdateTime()
    {
        return updateTime;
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
        retcode = jceinputstream.read(retcode, 0, true);
        // cache_msgList is only a prototype whose single Msg element tells the reader what to
        // build for each entry; the decoded list replaces msgList.
        msgList = (ArrayList)jceinputstream.read(cache_msgList, 1, true);
        newMsgNum = jceinputstream.read(newMsgNum, 2, true);
        // updateTime is decoded as a long, so tag 3 must be written as a long in writeTo.
        updateTime = jceinputstream.read(updateTime, 3, true);
    }

    public void setMsgList(ArrayList<Msg> msgList)
    {
        this.msgList = msgList;
    }

    public void setNewMsgNum(int newMsgNum)
    {
        this.newMsgNum = newMsgNum;
    }

    public void setRetcode(int retcode)
    {
        this.retcode = retcode;
    }

    public void setUpdateTime(long updateTime)
    {
        this.updateTime = updateTime;
    }

    public void writeTo(JceOutputStream jceoutputstream)
    {
        // Tags 0 to 3 must match readFrom one for one; swapping two of them would pair values with
        // the wrong fields on decode.
        jceoutputstream.write(retcode, 0);
        jceoutputstream.write(msgList, 1);
        jceoutputstream.write(newMsgNum, 2);
        jceoutputstream.write(updateTime, 3);
    }

    public int retcode;
    public ArrayList<Msg> msgList;
    public int newMsgNum;
    public long updateTime;
    static int cache_retcode = 0;
    /**
     * Filled in the static block below with one blank Msg and shared by every instance as
     * readFrom's template.
     */
    static ArrayList<Msg> cache_msgList;

    static
    {
        cache_msgList = new ArrayList<>();
        cache_msgList.add(new Msg());
    }
}
