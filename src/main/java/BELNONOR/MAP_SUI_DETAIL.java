/*
 * Wraps an optional list of MAP_SUI_ITEM values at tag 0, the outermost of the nested structs
 * MAP_SUI_DETAIL, MAP_SUI_ITEM and MAP_SUI.
 */
package BELNONOR;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

import java.util.ArrayList;

public final class MAP_SUI_DETAIL extends JceStruct {
	static ArrayList<MAP_SUI_ITEM> cache_sui_list;

	public ArrayList<MAP_SUI_ITEM> sui_list = null;

	public MAP_SUI_DETAIL() {
	}

	public void readFrom(JceInputStream jceInputStream) {
		// One sample item is added on first use so the stream can learn the element type; sui_list
		// is null when the tag is absent.
		if (cache_sui_list == null) {
			cache_sui_list = new ArrayList<>();
			MAP_SUI_ITEM item = new MAP_SUI_ITEM();
			cache_sui_list.add(item);
		}

		this.sui_list = (ArrayList<MAP_SUI_ITEM>) jceInputStream.read(cache_sui_list, 0, false);
	}

	public void writeTo(JceOutputStream jceOutputStream) {
		if (null != this.sui_list) {
			jceOutputStream.write(this.sui_list, 0);
		}

	}

	public MAP_SUI_DETAIL(ArrayList<MAP_SUI_ITEM> sui_list) {
		this.sui_list = null;
		this.sui_list = sui_list;
	}
}
