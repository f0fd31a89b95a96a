/*
 * Carries one classified photo record as a JCE struct: identifiers, two tag lists, a date, a
 * position, and optional festival and city text. readFrom and writeTo handle tags 0 to 9 in the
 * same order. The static samples at the bottom give the decoder the element types of the two
 * lists.
 */
package BELVELIA;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

import java.util.ArrayList;

public final class YoutuClassifyItem extends JceStruct {

	public String sha = "";
	public String url = "";
	public ArrayList<Integer> tagIdVec = null;
	public ArrayList<String> tagNameVec = null;
	public int date = 0;
	public float longitude = 0;
	public float latitude = 0;
	public String festivalName = "";
	public String festivalDate = "";
	public String city = "";

	public YoutuClassifyItem() {
	}

	/**
	 * Tags 0 to 3, including both lists, are required; tags 4 to 9 are optional, and the numeric
	 * fields among them keep their current value when absent.
	 */
	public void readFrom(JceInputStream jceInputStream) {
		this.sha = jceInputStream.readString(0, true);
		this.url = jceInputStream.readString(1, true);
		// The lists are decoded from the cache_tagIdVec and cache_tagNameVec samples rather than
		// from the fields, then cast to raw ArrayList.
		this.tagIdVec = (ArrayList) jceInputStream.read(cache_tagIdVec, 2, true);
		this.tagNameVec = (ArrayList) jceInputStream.read(cache_tagNameVec, 3, true);
		this.date = jceInputStream.read(this.date, 4, false);
		this.longitude = jceInputStream.read(this.longitude, 5, false);
		this.latitude = jceInputStream.read(this.latitude, 6, false);
		this.festivalName = jceInputStream.readString(7, false);
		this.festivalDate = jceInputStream.readString(8, false);
		this.city = jceInputStream.readString(9, false);
	}

	/**
	 * sha, url and both lists are written without null checks. The three trailing strings are
	 * skipped when null, so an unset festivalName leaves tag 7 out.
	 */
	public void writeTo(JceOutputStream jceOutputStream) {
		jceOutputStream.write(this.sha, 0);
		jceOutputStream.write(this.url, 1);
		jceOutputStream.write(this.tagIdVec, 2);
		jceOutputStream.write(this.tagNameVec, 3);
		jceOutputStream.write(this.date, 4);
		jceOutputStream.write(this.longitude, 5);
		jceOutputStream.write(this.latitude, 6);
		if (this.festivalName != null) {
			jceOutputStream.write(this.festivalName, 7);
		}

		if (this.festivalDate != null) {
			jceOutputStream.write(this.festivalDate, 8);
		}

		if (this.city != null) {
			jceOutputStream.write(this.city, 9);
		}

	}

	public YoutuClassifyItem(String sha, String url, ArrayList<Integer> tagIdVec, ArrayList<String> tagNameVec,
			int date, float longitude, float latitude, String festivalName, String festivalDate, String city) {
		this.sha = sha;
		this.url = url;
		this.tagIdVec = tagIdVec;
		this.tagNameVec = tagNameVec;
		this.date = date;
		this.longitude = longitude;
		this.latitude = latitude;
		this.festivalName = festivalName;
		this.festivalDate = festivalDate;
		this.city = city;
	}

    /**
     * Each sample list holds one element only so the stream can tell that the elements are Integer
     * or String.
     */
    static ArrayList<Integer> cache_tagIdVec = new ArrayList();
    static ArrayList<String> cache_tagNameVec;

    static {
        cache_tagIdVec.add(0);
        cache_tagNameVec = new ArrayList();
        cache_tagNameVec.add("");
    }
}
