/*
 * Response struct holding one required int result code at tag 0, encoded and decoded with the same
 * tag.
 */
package BELVELIA;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

public final class CopyPhotoBatchResp extends JceStruct {

    static int cache_retcode;

    public int retcode = 0;


    public CopyPhotoBatchResp() {
    }


    @Override
    public void readFrom(JceInputStream stream) {
        // Passing retcode selects the int overload of read; the stored value comes from the
        // stream.
        this.retcode = stream.read( this.retcode, 0, true );
    }


    @Override
    public void writeTo(JceOutputStream stream) {
        stream.write( this.retcode, 0 );
    }


    public CopyPhotoBatchResp( int retcode ) {
        this.retcode = retcode;
    }
}
