/*
 * Carries a from/to pair of int times at required tags 0 and 1, used as the element type of the
 * responses' date lists; nothing checks the order of the two values.
 */
package PhotoSearch;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

public final class PhotoSearchDate extends JceStruct {

	public int fromTime = 0;

	public int toTime = 0;

	@Override
	public void readFrom(JceInputStream _os) {
		fromTime = _os.read(fromTime, 0, true);
		toTime = _os.read(toTime, 1, true);
	}

	@Override
	public void writeTo(JceOutputStream _os) {
		_os.write(fromTime, 0);
		_os.write(toTime, 1);
	}
}
