/*
 * Request carrying a required list of ClassifyReportItem at tag 0 and an optional MobileInfo at
 * tag 1. The static block builds the list prototype and the MobileInfo prototype that readFrom
 * passes to the stream, and writeTo omits mobileInfo when it is null.
 */
package BELVELIA;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

import java.util.ArrayList;

public final class ClassifyReportReq extends JceStruct {

    /**
     * Holds one ClassifyReportItem so the reader knows the list's element type.
     */
    static ArrayList<ClassifyReportItem> cache_reportList;

    static MobileInfo cache_mobileInfo;

    public ArrayList<ClassifyReportItem> reportList = null;

    public MobileInfo mobileInfo = null;


    public ClassifyReportReq() {
    }


    @Override
    public void readFrom(JceInputStream stream) {
        this.reportList = ( (ArrayList<ClassifyReportItem>) stream.read( cache_reportList, 0, true ) );
        this.mobileInfo = ( (MobileInfo) stream.read( cache_mobileInfo, 1, false ) );
    }


    @Override
    public void writeTo(JceOutputStream stream) {
        // reportList is required and written without a null check, so it must be set before
        // encoding.
        stream.write( this.reportList, 0 );
        if ( this.mobileInfo != null ) {
            stream.write( this.mobileInfo, 1 );
        }
    }


    public ClassifyReportReq( ArrayList<ClassifyReportItem> reportList, MobileInfo mobileInfo ) {
        this.reportList = reportList;
        this.mobileInfo = mobileInfo;
    }

    static {
        cache_reportList = new ArrayList<ClassifyReportItem>();
        ClassifyReportItem item = new ClassifyReportItem();
        cache_reportList.add( item );
        cache_mobileInfo = new MobileInfo();
    }
}
