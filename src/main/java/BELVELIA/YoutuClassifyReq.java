/*
 * Encodes a classification request as a JCE struct: a numeric UIN followed by four lists of items,
 * album infos, tag ids and tag names. Every tag from 0 to 4 is required on read and always
 * written. The static samples supply the list element types to readFrom.
 */
package BELVELIA;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

import java.util.ArrayList;

public final class YoutuClassifyReq extends JceStruct {

	public long UIN = 0;
	public ArrayList<YoutuClassifyItem> itemVec = null;
	public ArrayList<AlbumInfo> albumInfoList = null;
	public ArrayList<Integer> tagId = null;
	public ArrayList<String> tagName = null;

	public YoutuClassifyReq() {
	}

	public void readFrom(JceInputStream jceInputStream) {
		this.UIN = jceInputStream.read(this.UIN, 0, true);
		// Each list is decoded against its one-element cache_ sample, so nested YoutuClassifyItem
		// values go through that class's own readFrom.
		this.itemVec = (ArrayList) jceInputStream.read(cache_itemVec, 1, true);
		this.albumInfoList = (ArrayList) jceInputStream.read(cache_albumInfoList, 2, true);
		this.tagId = (ArrayList) jceInputStream.read(cache_tagId, 3, true);
		this.tagName = (ArrayList) jceInputStream.read(cache_tagName, 4, true);
	}

	public void writeTo(JceOutputStream jceOutputStream) {
		jceOutputStream.write(this.UIN, 0);
		jceOutputStream.write(this.itemVec, 1);
		jceOutputStream.write(this.albumInfoList, 2);
		jceOutputStream.write(this.tagId, 3);
		jceOutputStream.write(this.tagName, 4);
	}

	/**
	 * The lower-case uin parameter is stored in the UIN field; the lists are kept by reference.
	 */
	public YoutuClassifyReq(long uin, ArrayList<YoutuClassifyItem> itemVec, ArrayList<AlbumInfo> albumInfoList,
			ArrayList<Integer> tagId, ArrayList<String> tagName) {
		this.UIN = uin;
		this.itemVec = itemVec;
		this.albumInfoList = albumInfoList;
		this.tagId = tagId;
		this.tagName = tagName;
	}

    static ArrayList<YoutuClassifyItem> cache_itemVec = new ArrayList();
    static ArrayList<AlbumInfo> cache_albumInfoList;
    static ArrayList<Integer> cache_tagId;
    static ArrayList<String> cache_tagName;

    static {
        // Building these samples creates one YoutuClassifyItem and one AlbumInfo when the class
        // loads.
        cache_itemVec.add(new YoutuClassifyItem());
        cache_albumInfoList = new ArrayList();
        cache_albumInfoList.add(new AlbumInfo());
        cache_tagId = new ArrayList();
        cache_tagId.add(0);
        cache_tagName = new ArrayList();
        cache_tagName.add("");
    }
}
