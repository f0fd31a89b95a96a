/*
 * Carries an integer code and a list of WelfareItem values in Jce format, under tags 0 and 1; both
 * are always written and both are required when read.
 */
package vip.pay;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

import java.util.ArrayList;

public final class ItemListRequest extends JceStruct {
	/**
	 * Single-element list that readFrom passes to the Jce reader so it knows the element type of
	 * the items field.
	 */
	static ArrayList<WelfareItem> ITEM_TEMPLATE = new ArrayList<WelfareItem>();
	static {
		WelfareItem item = new WelfareItem();
        ITEM_TEMPLATE.add(item);
    }
    public int code = 0;
    public ArrayList<WelfareItem> items = null;

    public ItemListRequest() {
    }

    public void readFrom(JceInputStream _is) {
        code = _is.read(code, 0, true);
        items = (ArrayList<WelfareItem>) _is.read(ITEM_TEMPLATE, 1, true);
    }

    public void writeTo(JceOutputStream _os) {
        _os.write(code, 0);
        _os.write(items, 1);
    }

    public ItemListRequest(int code, ArrayList<WelfareItem> items) {
        this.code = code;
        this.items = items;
    }
}
