/*
 * Request carrying a required MobileInfo at tag 0 and a required list of MovePhotoItem at tag 1,
 * both written without null checks. Its prototypes are static: the MobileInfo one is built at its
 * declaration and the list one in the static block, and readFrom passes both to the stream.
 */
package BELVELIA;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

import java.util.ArrayList;

public final class CopyPhotoBatchReq extends JceStruct {

    static MobileInfo cache_mobileInfo = new MobileInfo();

    static ArrayList<MovePhotoItem> cache_copyPhotoList;

    public MobileInfo mobileInfo = null;

    public ArrayList<MovePhotoItem> copyPhotoList = null;

    static {
        // The single MovePhotoItem entry gives the reader the element type for tag 1.
        cache_copyPhotoList = new ArrayList<>();
        MovePhotoItem item = new MovePhotoItem();
        cache_copyPhotoList.add( item );
    }


    public CopyPhotoBatchReq() {
    }


    @Override
    public void readFrom(JceInputStream stream) {
        this.mobileInfo = ( (MobileInfo) stream.read( cache_mobileInfo, 0, true ) );
        this.copyPhotoList = ( (ArrayList<MovePhotoItem>) stream.read( cache_copyPhotoList, 1, true ) );
    }


    @Override
    public void writeTo(JceOutputStream stream) {
        stream.write( this.mobileInfo, 0 );
        stream.write( this.copyPhotoList, 1 );
    }


    public CopyPhotoBatchReq( MobileInfo mobileInfo, ArrayList<MovePhotoItem> copyPhotoList ) {
        this.mobileInfo = mobileInfo;
        this.copyPhotoList = copyPhotoList;
    }
}
