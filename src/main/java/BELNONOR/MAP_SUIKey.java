/*
 * Holds a required integer-to-string map at tag 0 and an optional integer-to-int map at tag 1 as a
 * JCE struct. The one-entry type prototypes are built on the first readFrom.
 */
package BELNONOR;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

import java.util.HashMap;
import java.util.Map;

public final class MAP_SUIKey extends JceStruct {

	static Map<Integer, String> cache_skv;

	static Map<Integer, Integer> cache_ikv;

	public Map<Integer, String> skv = null;

	public Map<Integer, Integer> ikv = null;

	public MAP_SUIKey() {
	}

	public void readFrom(JceInputStream jceInputStream) {
		if (cache_skv == null) {
			cache_skv = new HashMap<>();
			cache_skv.put(0, "");
		}

		// skv is required, so a stream without tag 0 fails here; ikv may come back null when tag 1
		// is absent.
		this.skv = (Map<Integer, String>) jceInputStream.read(cache_skv, 0, true);
		if (cache_ikv == null) {
			cache_ikv = new HashMap<>();
			cache_ikv.put(0, 0);
		}

		this.ikv = (Map<Integer, Integer>) jceInputStream.read(cache_ikv, 1, false);
	}

	public void writeTo(JceOutputStream jceOutputStream) {
		jceOutputStream.write((Map) this.skv, 0);
		if (null != this.ikv) {
			jceOutputStream.write((Map) this.ikv, 1);
		}

	}

	public MAP_SUIKey(Map<Integer, String> skv, Map<Integer, Integer> ikv) {
		this.skv = null;
		this.ikv = null;
		this.skv = skv;
		this.ikv = ikv;
	}
}
