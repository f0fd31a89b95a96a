/*
 * Describes one relation entry: an int head id, a name and an int relation type at required tags
 * 0, 1 and 2. Both methods walk the tags in the same ascending order, and a stream lacking any of
 * them fails to decode.
 */
package PhotoSearch;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

public final class PhotoSearchRelationItem extends JceStruct {

	public int headId = 0;

	public String relationName = "";

	public int relationType = 0;

	@Override
	public void readFrom(JceInputStream _os) {
		headId = _os.read(headId, 0, true);
		relationName = _os.readString(1, true);
		relationType = _os.read(relationType, 2, true);
	}

	@Override
	public void writeTo(JceOutputStream _os) {
		_os.write(headId, 0);
		_os.write(relationName, 1);
		_os.write(relationType, 2);
	}
}
