/*
 * Serializes one welfare item in Jce format, with tags 0 to 6 in field order. title and startTime
 * are required when read and the rest are optional. The optional numeric fields pass their current
 * values to the reader as defaults.
 */
package vip.pay;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

public final class WelfareItem extends JceStruct {

	public String title = "";
	public long startTime = 0;
	public long endTime = 0;
	public long limit = 0;
	public String iconUrl = "";
	public long price = 0;
	public String description = "";

	public WelfareItem() {
	}

	@Override
	public void readFrom(JceInputStream _is) {
		title = _is.readString(0, true);
		startTime = _is.read(startTime, 1, true);
		endTime = _is.read(endTime, 2, false);
		limit = _is.read(limit, 3, false);
		iconUrl = _is.readString(4, false);
		price = _is.read(price, 5, false);
		description = _is.readString(6, false);
	}

	@Override
	public void writeTo(JceOutputStream _os) {
		_os.write(title, 0);
		_os.write(startTime, 1);
		_os.write(endTime, 2);
		_os.write(limit, 3);
		// A null iconUrl or description is skipped, leaving its tag out of the output; readFrom
		// accepts this because tags 4 and 6 are optional.
		if (iconUrl != null) {
			_os.write(iconUrl, 4);
		}
		_os.write(price, 5);
		if (description != null) {
			_os.write(description, 6);
		}
	}

	public WelfareItem(String title, long startTime, long endTime, long limit, String iconUrl, long price, String description) {
		this.title = title;
		this.startTime = startTime;
		this.endTime = endTime;
		this.limit = limit;
		this.iconUrl = iconUrl;
		this.price = price;
		this.description = description;
	}
}
