/*
 * Response with an int result code at tag 0 and a list of URL strings at tag 1. readFrom marks
 * both as required, so a payload lacking either raises a decode error instead of keeping the
 * defaults.
 */
package BELVELIA;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

import java.util.ArrayList;

public final class GetSpeedUpUrlResp extends JceStruct {

    static int cache_retcode;
    static ArrayList<String> cache_urlVec;

    public GetSpeedUpUrlResp() {
        retcode = 0;
        urlVec = null;
    }

    public GetSpeedUpUrlResp(int code, ArrayList<String> arraylist) {
        retcode = 0;
        urlVec = null;
        retcode = code;
        urlVec = arraylist;
    }

    public void readFrom(JceInputStream jceinputstream) {
        retcode = jceinputstream.read(retcode, 0, true);
        urlVec = (ArrayList) jceinputstream.read(cache_urlVec, 1, true);
    }

    public void writeTo(JceOutputStream jceoutputstream) {
        jceoutputstream.write(retcode, 0);
        jceoutputstream.write(urlVec, 1);
    }

    public int retcode;
    public ArrayList<String> urlVec;

    static {
        // The one empty-string entry serves only as the element-type template for reading tag 1 in
        // readFrom.
        cache_urlVec = new ArrayList<>();
        String empty = "";
        cache_urlVec.add(empty);
    }
}
