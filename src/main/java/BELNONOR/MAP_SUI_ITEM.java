/*
 * Holds an optional list of MAP_SUI structs plus optional integer-to-string and integer-to-int
 * maps, as a JCE struct with three optional tags. Each field's type prototype is created on the
 * first readFrom and shared by all later reads of this class.
 */
package BELNONOR;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public final class MAP_SUI_ITEM extends JceStruct {

	static ArrayList<MAP_SUI> cache_sui;

	static Map<Integer, String> cache_skv;

	static Map<Integer, Integer> cache_ikv;

	public ArrayList<MAP_SUI> sui = null;

	public Map<Integer, String> skv = null;

	public Map<Integer, Integer> ikv = null;

	public MAP_SUI_ITEM() {
	}

	public void readFrom(JceInputStream jceInputStream) {
		// The single MAP_SUI element tells the stream to decode each list element as a MAP_SUI,
		// whose own readFrom then runs for it.
		if (cache_sui == null) {
			cache_sui = new ArrayList<>();
			MAP_SUI item = new MAP_SUI();
			cache_sui.add(item);
		}

		this.sui = (ArrayList<MAP_SUI>) jceInputStream.read(cache_sui, 0, false);
		if (cache_skv == null) {
			cache_skv = new HashMap<>();
			cache_skv.put(0, "");
		}

		this.skv = (Map<Integer, String>) jceInputStream.read(cache_skv, 1, false);
		if (cache_ikv == null) {
			cache_ikv = new HashMap<>();
			cache_ikv.put(0, 0);
		}

		this.ikv = (Map<Integer, Integer>) jceInputStream.read(cache_ikv, 2, false);
	}

	/**
	 * Every field is optional, so each is written only when it is non-null.
	 */
	public void writeTo(JceOutputStream jceOutputStream) {
		if (null != this.sui) {
			jceOutputStream.write(this.sui, 0);
		}

		if (null != this.skv) {
			jceOutputStream.write((Map) this.skv, 1);
		}

		if (null != this.ikv) {
			jceOutputStream.write((Map) this.ikv, 2);
		}

	}

	public MAP_SUI_ITEM(ArrayList<MAP_SUI> sui, Map<Integer, String> skv, Map<Integer, Integer> ikv) {
		this.sui = null;
		this.skv = null;
		this.ikv = null;
		this.sui = sui;
		this.skv = skv;
		this.ikv = ikv;
	}
}
