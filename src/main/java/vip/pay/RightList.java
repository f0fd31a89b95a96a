/*
 * A JCE struct holding a return code at tag 0 and an optional list of ItemInfo at tag 1; writeTo
 * leaves out a null list.
 */
package vip.pay;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

import java.util.ArrayList;

public final class RightList extends JceStruct {
    static int counter = 0;

    public int retCode = 0;

    public ArrayList<ItemInfo> items = null;

    public RightList() {
    }

    public RightList(int retCode, ArrayList<ItemInfo> items) {
        this.retCode = retCode;
        this.items = items;
    }

    public void readFrom(JceInputStream jceInputStream) {
        this.retCode = jceInputStream.read(this.retCode, 0, false);
        this.items = (ArrayList<ItemInfo>) jceInputStream.read(RightList.itemTemplate, 1, false);
    }

    public void writeTo(JceOutputStream jceOutputStream) {
        jceOutputStream.write(this.retCode, 0);
        if (null != this.items) {
            jceOutputStream.write(this.items, 1);
        }
    }


    /**
     * One-element template list passed to read so the stream knows the element type; the static
     * block below adds its ItemInfo during class initialization.
     */
    static ArrayList<ItemInfo> itemTemplate = new ArrayList<ItemInfo>();

    static {
        ItemInfo item = new ItemInfo();
        RightList.itemTemplate.add(item);
    }
}
