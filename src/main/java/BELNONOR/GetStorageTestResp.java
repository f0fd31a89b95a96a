/*
 * Reply to a storage-size test, with a required return code at tag 0 and an optional long capacity
 * at tag 1.
 */
package BELNONOR;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

/**
 * 测试存储空间大小应答
 */
public final class GetStorageTestResp extends JceStruct {
    /**
     * 0:成功
     */
    public int retcode = 0;

    /**
     * 容量大小
     */
    public long storageSize = 0L;

    public GetStorageTestResp() {
    }

    public void readFrom(JceInputStream _is) {
	this.retcode = _is.read(this.retcode, 0, true);
	// storageSize is read as a long and keeps its current value, 0 by default, when tag 1 is
	// missing.
	this.storageSize = _is.read(this.storageSize, 1, false);
    }

    public void writeTo(JceOutputStream _os) {
	_os.write(this.retcode, 0);
	// The size is always written, even when it is 0.
	_os.write(this.storageSize, 1);
    }

    public GetStorageTestResp(int retcode, long storageSize) {
	this.retcode = retcode;
	this.storageSize = storageSize;
    }

    static int cache_retcode;
}
