/*
 * Decodes and encodes the classification response: a return code plus the item, tag id and tag
 * name lists at tags 0 to 3. All four tags are required on read and always written. It carries the
 * same lists as the request, minus the album infos, at different tag numbers.
 */
package BELVELIA;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

import java.util.ArrayList;

public final class YoutuClassifyResp extends JceStruct {

	public int retcode = 0;
	public ArrayList<YoutuClassifyItem> itemVec = null;
	public ArrayList<Integer> tagId = null;
	public ArrayList<String> tagName = null;

	public YoutuClassifyResp() {
	}

	public void readFrom(JceInputStream jceInputStream) {
		this.retcode = jceInputStream.read(this.retcode, 0, true);
		// The item list is built from the cache_itemVec sample, one YoutuClassifyItem whose type
		// guides the decoding of each element.
		this.itemVec = (ArrayList) jceInputStream.read(cache_itemVec, 1, true);
		this.tagId = (ArrayList) jceInputStream.read(cache_tagId, 2, true);
		this.tagName = (ArrayList) jceInputStream.read(cache_tagName, 3, true);
	}

	public void writeTo(JceOutputStream jceOutputStream) {
		jceOutputStream.write(this.retcode, 0);
		jceOutputStream.write(this.itemVec, 1);
		jceOutputStream.write(this.tagId, 2);
		jceOutputStream.write(this.tagName, 3);
	}

	public YoutuClassifyResp(int retcode, ArrayList<YoutuClassifyItem> itemVec, ArrayList<Integer> tagId,
			ArrayList<String> tagName) {
		this.retcode = retcode;
		this.itemVec = itemVec;
		this.tagId = tagId;
		this.tagName = tagName;
	}

    static int cache_retcode = 0;
    static ArrayList<YoutuClassifyItem> cache_itemVec = new ArrayList();
    static ArrayList<Integer> cache_tagId;
    static ArrayList<String> cache_tagName;

    static {
        // The samples are filled once when the class loads, before any readFrom runs.
        cache_itemVec.add(new YoutuClassifyItem());
        cache_tagId = new ArrayList();
        cache_tagId.add(0);
        cache_tagName = new ArrayList();
        cache_tagName.add("");
    }
}
