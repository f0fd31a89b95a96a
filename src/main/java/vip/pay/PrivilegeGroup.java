/*
 * Defines a JCE-serialized group with a name at tag 1, a description at tag 2 and a list of
 * VipItemInfo at tag 3; tag 0 is not used.
 */
package vip.pay;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

import java.util.ArrayList;

public final class PrivilegeGroup extends JceStruct
{
    /**
     * A one-element prototype list, built in the static block, that lets readFrom decode tag 3 as
     * VipItemInfo elements.
     */
    static ArrayList<vip.pay.VipItemInfo> cache_items;
    public java.lang.String name = "";
    public java.lang.String desc = "";
    public ArrayList<vip.pay.VipItemInfo> items = null;

    public JceStruct newInit()
    {
        return new PrivilegeGroup();
    }

    public void readFrom(JceInputStream _is)
    {
        this.name = _is.readString(1, false);
        this.desc = _is.readString(2, false);
        this.items = ((ArrayList<vip.pay.VipItemInfo>)_is.read(cache_items, 3, false));
    }

    /**
     * Tags here must match readFrom; null fields are omitted.
     */
    public void writeTo(JceOutputStream _os)
    {
        if (this.name != null) {
            _os.write(this.name, 1);
        }
        if (this.desc != null) {
            _os.write(this.desc, 2);
        }
        if (this.items != null) {
            _os.write(this.items, 3);
        }
    }
    
    static {
        cache_items = new ArrayList<>();
        vip.pay.VipItemInfo prototype = new vip.pay.VipItemInfo();
        cache_items.add(prototype);
    }
}
