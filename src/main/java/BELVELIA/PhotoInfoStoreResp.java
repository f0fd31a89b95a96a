/*
 * Wraps a list of integer results as the single JCE field at tag 0, always written and required on
 * read.
 */
package BELVELIA;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

import java.util.ArrayList;

public final class PhotoInfoStoreResp extends JceStruct {

    /**
     * Read template whose lone element, added in the static block, gives the stream an Integer to
     * model list entries on.
     */
    static ArrayList<Integer> cache_resultList = new ArrayList<>();
    public ArrayList<Integer> resultList = null;

    public PhotoInfoStoreResp() {
    }

    public PhotoInfoStoreResp(ArrayList<Integer> resultList) {
        this.resultList = resultList;
    }

    @Override
    public void writeTo(JceOutputStream jceOutputStream) {
        jceOutputStream.write(this.resultList, 0);
    }

    @Override
    public void readFrom(JceInputStream jceInputStream) {
        // Unchecked cast; a message without tag 0 fails to decode rather than yielding an empty
        // list.
        this.resultList = (ArrayList) jceInputStream.read(cache_resultList, 0, true);
    }

    static {
        cache_resultList.add(0);
    }
}
