/*
 * Reply holding an overall return code at tag 0 and a map from strings to integer codes at tag 1.
 * Both are required on decode and written without checks.
 */
package BELVELIA;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

import java.util.HashMap;
import java.util.Map;

public final class MovePhotoSharedToCloudResp extends JceStruct {

	static int cache_retCode;
	/**
	 * Prototype map with one String-to-Integer entry. The types of that entry tell the decoder how
	 * to read the keys and values of tag 1.
	 */
	static Map<String, Integer> cache_retMap;
	static {
		cache_retMap = new HashMap<String, Integer>();
		Integer defaultValue = 0;
		String defaultKey = "";
		cache_retMap.put(defaultKey, (Integer) defaultValue);
	}

	public int retCode = 0;
	public Map<String, Integer> retMap = null;

	public MovePhotoSharedToCloudResp() {
	}

	public void readFrom(JceInputStream jceInputStream) {
		retCode = jceInputStream.read(retCode, 0, true);
		retMap = (Map<String, Integer>) jceInputStream.read(cache_retMap, 1, true);
	}

	public void writeTo(JceOutputStream jceOutputStream) {
		jceOutputStream.write(retCode, 0);
		// retMap is written without a null check, so it needs a value before encoding.
		jceOutputStream.write(retMap, 1);
	}

	public MovePhotoSharedToCloudResp(int retCode, Map<String, Integer> retMap) {
		this.retCode = retCode;
		this.retMap = retMap;
	}

}
