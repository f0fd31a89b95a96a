/*
 * A response that carries an int ret under tag 0 and a list of VipBuyHistoryItem under tag 1. Both
 * are required on read and both are always written. Around the wire format sit getters and
 * setters, a shallow clone, equals over both fields, and two text renderings built with
 * JceDisplayer. Both fields are public, so the accessors and direct field access reach the same
 * state.
 */
package BELNONOR;

import com.qq.taf.jce.JceDisplayer;
import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;
import com.qq.taf.jce.JceUtil;

import java.util.ArrayList;

public final class GetVipBuyHistoryResp extends JceStruct
    implements Cloneable
{

    public GetVipBuyHistoryResp()
    {
        ret = 0;
        historyProductList = null;
    }

    public Object clone()
    {
        Object copy = null;
        try
        {
            // The clone shares historyProductList with the original, so adding an item to one list
            // shows up in the other.
            copy = super.clone();
        }
        catch(CloneNotSupportedException clonenotsupportedexception) { }
        return copy;
    }

    public void display(StringBuilder stringbuilder, int indent)
    {
        JceDisplayer jcedisplayer = new JceDisplayer(stringbuilder, indent);
        jcedisplayer.display(ret, "ret");
        jcedisplayer.display(historyProductList, "historyProductList");
    }

    public void displaySimple(StringBuilder stringbuilder, int indent)
    {
        JceDisplayer jcedisplayer = new JceDisplayer(stringbuilder, indent);
        // Passing true after ret adds a separator, and passing false after the list ends the
        // output. With ret 0, the simple form reads the number, then a separator, then the list.
        jcedisplayer.displaySimple(ret, true);
        jcedisplayer.displaySimple(historyProductList, false);
    }

    public boolean equals(Object obj)
    {
        GetVipBuyHistoryResp getvipbuyhistoryresp;
        if(obj == null)
            return false;
        getvipbuyhistoryresp = (GetVipBuyHistoryResp)obj;
        // Two responses are equal only when ret matches and the two lists compare equal through
        // JceUtil.equals.
        return JceUtil.equals(ret, getvipbuyhistoryresp.ret) && JceUtil.equals(historyProductList, getvipbuyhistoryresp.historyProductList);
    }

    public String fullClassName()
    {
        return "BELNONOR.GetVipBuyHistoryResp";
    }

    public ArrayList<VipBuyHistoryItem> getHistoryProductList()
    {
        return historyProductList;
    }

    public int getRet()
    {
        return ret;
    }

    public int hashCode()
    {
        int i;
        try
        {
            throw new Exception("Need define key first!");
        }
        catch(Exception exception)
        {
            exception.printStackTrace();
        }
        i = 0;
        return i;
    }

    public void readFrom(JceInputStream jceinputstream)
    {
        ret = jceinputstream.read(ret, 0, true);
        // The cache list holds one sample VipBuyHistoryItem so the reader knows the element type.
        // Tag 1 is required, so a message without it fails to decode.
        historyProductList = (ArrayList)jceinputstream.read(cache_historyProductList, 1, true);
    }

    public void setHistoryProductList(ArrayList<VipBuyHistoryItem> historyProductList)
    {
        this.historyProductList = historyProductList;
    }

    public void setRet(int ret)
    {
        this.ret = ret;
    }

    public void writeTo(JceOutputStream jceoutputstream)
    {
        jceoutputstream.write(ret, 0);
        // Tag 1 is written with no null check, which matches its required read.
        jceoutputstream.write(historyProductList, 1);
    }

    public GetVipBuyHistoryResp(int ret, ArrayList<VipBuyHistoryItem> historyProductList)
    {
        this.ret = 0;
        this.historyProductList = null;
        this.ret = ret;
        this.historyProductList = historyProductList;
    }

    public String className()
    {
        return "BELNONOR.GetVipBuyHistoryResp";
    }

    static 
    {
        cache_historyProductList = new ArrayList<VipBuyHistoryItem>();
        VipBuyHistoryItem vipbuyhistoryitem = new VipBuyHistoryItem();
        GetVipBuyHistoryResp.cache_historyProductList.add(vipbuyhistoryitem);
    }

    public int ret;
    public ArrayList<VipBuyHistoryItem> historyProductList;
    static ArrayList<VipBuyHistoryItem> cache_historyProductList;
}
