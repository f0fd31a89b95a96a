/*
 * Serializes a result code at tag 0 and a list of PrivilegeDetail at tag 1 as a JCE struct.
 * writeTo omits a zero code and a null list, and both tags are optional on read.
 */
package vip.pay;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

import java.util.ArrayList;

public final class ItemListStruct extends JceStruct {
	/**
	 * One-element sample list that gives the JCE reader the element type for tag 1.
	 */
	static ArrayList<PrivilegeDetail> defaultItems;

	public int code = 0;
	public ArrayList<PrivilegeDetail> items = null;

	static {
		defaultItems = new ArrayList<PrivilegeDetail>();
		PrivilegeDetail tmp0 = new PrivilegeDetail();
		defaultItems.add(tmp0);
	}

	public JceStruct newInit() {
		return new ItemListStruct();
	}

	public void readFrom(JceInputStream _is) {
		this.code = _is.read(this.code, 0, false);

		this.items = (ArrayList<PrivilegeDetail>) _is
				.read(defaultItems, 1, false);
	}

	public void writeTo(JceOutputStream _os) {
		if (0 != this.code)
			_os.write(this.code, 0);

		if (null != this.items)
			_os.write(this.items, 1);
	}

}
