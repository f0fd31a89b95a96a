/*
 * Response struct with a result code, a raw byte payload and an int update time under tags 0 to 2.
 * All three are required when decoded and are written back in tag order.
 */
package BELVELIA;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

public final class GetRecycleResp extends JceStruct {

	static int cache_retcode;
	static byte cache_photoData[];

	public int retcode = 0;

	public byte photoData[] = null;

	public int updateTime = 0;

	public GetRecycleResp() {
	}

	public void readFrom(JceInputStream jceinputstream) {
		retcode = jceinputstream.read(retcode, 0, true);
		photoData = (byte[]) jceinputstream.read(cache_photoData, 1, true);
		updateTime = jceinputstream.read(updateTime, 2, true);
	}

	public void writeTo(JceOutputStream jceoutputstream) {
		jceoutputstream.write(retcode, 0);
		jceoutputstream.write(photoData, 1);
		jceoutputstream.write(updateTime, 2);
	}

	public GetRecycleResp(int retcode, byte photoData[], int updateTime) {
		this.retcode = retcode;
		this.photoData = photoData;
		this.updateTime = updateTime;
	}

	static {
		// A one-byte array marks tag 1 as a byte array for read; its content plays no part.
		cache_photoData = (new byte[1]);
		cache_photoData[0] = 0;
	}
}
