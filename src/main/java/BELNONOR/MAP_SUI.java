/*
 * Holds three integer-keyed maps as a JCE struct: one to ints, one to strings and one to int
 * lists, with only the first map required. Each map type has a static one-entry prototype that is
 * built on the first readFrom and reused on later calls.
 */
package BELNONOR;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public final class MAP_SUI extends JceStruct {

	static Map<Integer, Integer> cache_ikv;

	static Map<Integer, String> cache_skv;

	static Map<Integer, ArrayList<Integer>> cache_mikv;

	public Map<Integer, Integer> ikv = null;

	public Map<Integer, String> skv = null;

	public Map<Integer, ArrayList<Integer>> mikv = null;

	public MAP_SUI() {
	}

	public void readFrom(JceInputStream jceInputStream) {
		// The stream takes the key and value types from the prototype's sample entry, so each
		// prototype holds one entry of the right types.
		if (cache_ikv == null) {
			cache_ikv = new HashMap<>();
			cache_ikv.put(0, 0);
		}

		// ikv is required, so a stream without tag 0 fails here. skv and mikv below may come back
		// null.
		this.ikv = (Map<Integer, Integer>) jceInputStream.read(cache_ikv, 0, true);
		if (cache_skv == null) {
			cache_skv = new HashMap<>();
			cache_skv.put(0, "");
		}

		this.skv = (Map<Integer, String>) jceInputStream.read(cache_skv, 1, false);
		if (cache_mikv == null) {
			cache_mikv = new HashMap<>();
			ArrayList<Integer> list = new ArrayList<>();
			list.add(0);
			cache_mikv.put(0, list);
		}

		this.mikv = (Map<Integer, ArrayList<Integer>>) jceInputStream.read(cache_mikv, 2, false);
	}

	public void writeTo(JceOutputStream jceOutputStream) {
		// ikv is written without a null check because tag 0 is required on read; the other two
		// maps are skipped when null.
		jceOutputStream.write(this.ikv, 0);
		if (null != this.skv) {
			jceOutputStream.write(this.skv, 1);
		}

		if (null != this.mikv) {
			jceOutputStream.write((Map) this.mikv, 2);
		}

	}

	public MAP_SUI(Map<Integer, Integer> ikv, Map<Integer, String> skv, Map<Integer, ArrayList<Integer>> mikv) {
		this.ikv = null;
		this.skv = null;
		this.mikv = null;
		this.ikv = ikv;
		this.skv = skv;
		this.mikv = mikv;
	}

}
