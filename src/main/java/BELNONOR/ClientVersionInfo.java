/*
 * Describes a client version entry: a required int id and version at tags 0 and 1, then optional
 * info and checksum strings at tags 2 and 3. The strings are left out of the output when null and
 * may be absent on input.
 */
package BELNONOR;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

public final class ClientVersionInfo extends JceStruct {

	static int cache_id;

	public int id = 0;

	public int version = 0;

	public String info = "";

	public String checksum = "";

	public ClientVersionInfo() {

	}

	public void readFrom(JceInputStream jceinputstream) {

		id = jceinputstream.read(id, 0, true);
		// Both ints are required, so a message missing tag 0 or 1 throws during decoding.
		version = jceinputstream.read(version, 1, true);
		info = jceinputstream.readString(2, false);
		checksum = jceinputstream.readString(3, false);
	}

	public void writeTo(JceOutputStream jceoutputstream) {

		jceoutputstream.write(id, 0);
		jceoutputstream.write(version, 1);
		String var_info = this.info;
		if (var_info != null)
			jceoutputstream.write(var_info, 2);
		String var_checksum = this.checksum;
		if (var_checksum != null)
			jceoutputstream.write(var_checksum, 3);
	}

	/**
	 * Arguments map to tags 0 to 3 in order.
	 */
	public ClientVersionInfo(int versionId, int versionNum, String infoText, String checksumText) {
		id = 0;
		version = 0;
		info = "";
		checksum = "";
		id = versionId;
		version = versionNum;
		info = infoText;
		checksum = checksumText;
	}
}
