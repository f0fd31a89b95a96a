/*
 * Response struct carrying a single required int result at tag 0, with the same tag used for
 * reading and writing.
 */
package BELVELIA;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

public final class CheckOldPhoneResp extends JceStruct {

    public int ret = 0;


    @Override
    public void readFrom(JceInputStream stream) {
        this.ret = stream.read( this.ret, 0, true );
    }


    @Override
    public void writeTo(JceOutputStream stream) {
        stream.write( this.ret, 0 );
    }
}
