/*
 * Response struct returning a required int code at tag 0 and a required boolean at tag 1,
 * needToCleanLocalData, both read and written under the same tags.
 */
package BELVELIA;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

public final class CheckPhotoListResp extends JceStruct {

    static int cache_retCode;

    public int retCode = 0;

    public boolean needToCleanLocalData = false;


    public CheckPhotoListResp() {
    }


    @Override
    public void readFrom(JceInputStream stream) {
        this.retCode = stream.read( this.retCode, 0, true );
        // Passing the field selects the boolean overload of read; the stored value comes from tag
        // 1.
        this.needToCleanLocalData = stream.read( this.needToCleanLocalData, 1, true );
    }


    @Override
    public void writeTo(JceOutputStream stream) {
        stream.write( this.retCode, 0 );
        stream.write( this.needToCleanLocalData, 1 );
    }


    public CheckPhotoListResp( int retCode, boolean needToCleanLocalData ) {
        this.retCode = retCode;
        this.needToCleanLocalData = needToCleanLocalData;
    }
}
