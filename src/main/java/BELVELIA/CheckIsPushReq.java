/*
 * Request struct with a single required MobileInfo at tag 0; it has only the implicit no-arg
 * constructor, so callers set mobileInfo directly.
 */
package BELVELIA;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

public final class CheckIsPushReq extends JceStruct {

    static MobileInfo cache_mobileInfo;

    public MobileInfo mobileInfo = null;


    @Override
    public void readFrom(JceInputStream stream) {
        // Creates the prototype lazily on the first read.
        if ( cache_mobileInfo == null )
        { cache_mobileInfo = new MobileInfo(); }
        this.mobileInfo = ( (MobileInfo) stream.read( cache_mobileInfo, 0, true ) );
    }


    @Override
    public void writeTo(JceOutputStream stream) {
        stream.write( this.mobileInfo, 0 );
    }
}
