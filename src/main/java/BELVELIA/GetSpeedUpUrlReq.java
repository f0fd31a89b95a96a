/*
 * Request pairing device info at tag 0 with a list of URL strings at tag 1. Both tags are
 * required, and writeTo emits them in the same order that readFrom expects.
 */
package BELVELIA;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

import java.util.ArrayList;

public final class GetSpeedUpUrlReq extends JceStruct {

    static MobileInfo cache_mobileInfo;
    static ArrayList<String> cache_urlVec;

    public GetSpeedUpUrlReq() {
        mobileInfo = null;
        urlVec = null;
    }

    public GetSpeedUpUrlReq(MobileInfo mobileinfo, ArrayList<String> arraylist) {
        mobileInfo = null;
        urlVec = null;
        mobileInfo = mobileinfo;
        urlVec = arraylist;
    }

    public void readFrom(JceInputStream jceinputstream) {
        mobileInfo = (MobileInfo) jceinputstream.read(cache_mobileInfo, 0, true);
        // The element type of the decoded list is taken from cache_urlVec, so the raw ArrayList
        // cast matches ArrayList<String>.
        urlVec = (ArrayList) jceinputstream.read(cache_urlVec, 1, true);
    }

    public void writeTo(JceOutputStream jceoutputstream) {
        jceoutputstream.write(mobileInfo, 0);
        jceoutputstream.write(urlVec, 1);
    }

    public MobileInfo mobileInfo;
    public ArrayList<String> urlVec;

    static {
        cache_mobileInfo = new MobileInfo();
        // The single empty-string element marks tag 1 as a list of strings for the decoder.
        // Removing it would leave the stream with no element type to decode.
        cache_urlVec = new ArrayList<>();
        String empty = "";
        cache_urlVec.add(empty);
    }
}
