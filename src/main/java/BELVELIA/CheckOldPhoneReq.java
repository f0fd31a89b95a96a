/*
 * Request struct pairing a required MobileInfo at tag 0 with a required old phone number string at
 * tag 1.
 */
package BELVELIA;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

public final class CheckOldPhoneReq extends JceStruct {

    static MobileInfo cache_mobileInfo;

    public MobileInfo mobileInfo = null;

    public String oldPhoneNum = "";


    @Override
    public void readFrom(JceInputStream stream) {
        // Builds the MobileInfo prototype on the first read.
        if ( cache_mobileInfo == null )
        { cache_mobileInfo = new MobileInfo(); }
        this.mobileInfo = ( (MobileInfo) stream.read( cache_mobileInfo, 0, true ) );
        this.oldPhoneNum = stream.readString( 1, true );
    }


    @Override
    public void writeTo(JceOutputStream stream) {
        stream.write( this.mobileInfo, 0 );
        // Written with no null check, so oldPhoneNum must be set before encoding.
        stream.write( this.oldPhoneNum, 1 );
    }
}
