/*
 * Holds one cloud photo reference as a single required string at tag 0, and serves as the element
 * type of the response's cloud photo list.
 */
package PhotoSearch;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

public final class CloudPhotoInfo extends JceStruct {

	public String sha = "";

	@Override
	public void readFrom(JceInputStream _os) {
		sha = _os.readString(0, true);
	}

	@Override
	public void writeTo(JceOutputStream _os) {
		_os.write(sha, 0);
	}
}
