/*
 * Request struct carrying one required MobileInfo at tag 0, encoded by writeTo and rebuilt by
 * readFrom.
 */
package BELVELIA;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

public final class CheckCredentialReq extends JceStruct {

    /**
     * Shared prototype handed to the reader so it knows to decode tag 0 as a MobileInfo.
     */
    static MobileInfo cache_mobileInfo = new MobileInfo();

    public MobileInfo mobileInfo = null;


    public CheckCredentialReq() {
    }


    @Override
    public void readFrom(JceInputStream stream) {
        this.mobileInfo = ( (MobileInfo) stream.read( cache_mobileInfo, 0, true ) );
    }


    @Override
    public void writeTo(JceOutputStream stream) {
        stream.write( this.mobileInfo, 0 );
    }


    public CheckCredentialReq( MobileInfo mobileInfo ) {
        this.mobileInfo = mobileInfo;
    }
}
