/*
 * Request struct sending a required MobileInfo, photo count and photo set type under tags 0 to 2;
 * writeTo emits them in tag order and readFrom reads the same tags back.
 */
package BELVELIA;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

public final class CheckPhotoListReq extends JceStruct {

    /**
     * Eagerly built prototype passed to the reader so it decodes tag 0 as a MobileInfo.
     */
    static MobileInfo cache_mobileInfo = new MobileInfo();

    public MobileInfo mobileInfo = null;

    public int photoNum = 0;

    public int photoSetType = 0;


    public CheckPhotoListReq() {
    }


    @Override
    public void readFrom(JceInputStream stream) {
        this.mobileInfo = ( (MobileInfo) stream.read( cache_mobileInfo, 0, true ) );
        this.photoNum = stream.read( this.photoNum, 1, true );
        this.photoSetType = stream.read( this.photoSetType, 2, true );
    }


    @Override
    public void writeTo(JceOutputStream stream) {
        // All three fields are required and written without null checks, so mobileInfo must be set
        // before encoding.
        stream.write( this.mobileInfo, 0 );
        stream.write( this.photoNum, 1 );
        stream.write( this.photoSetType, 2 );
    }


    public CheckPhotoListReq( MobileInfo mobileInfo, int photoNum, int photoSetType ) {
        this.mobileInfo = mobileInfo;
        this.photoNum = photoNum;
        this.photoSetType = photoSetType;
    }
}
