/*
 * Describes one photo's profile (two integer tag lists, a creation time, a sha, a location string
 * and coordinates) as JCE tags 0 to 6. The two lists and createTime at tags 0 to 2 are always
 * written and required on read. sha and location are written only when non-null, and all of tags 3
 * to 6 are optional on read. Instances are the list elements of PhotoProfileData, so this encoding
 * nests inside that one.
 */
package BELVELIA;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

import java.util.ArrayList;

public final class PhotoProfileItem extends JceStruct {

    /**
     * Templates for the two list reads, each given one Integer element in the static block.
     */
    static ArrayList<Integer> cache_youtuTagList = new ArrayList<>();
    static ArrayList<Integer> cache_gmTagList = new ArrayList<>();
    public ArrayList<Integer> youtuTagList = null;
    public ArrayList<Integer> gmTagList = null;
    public int createTime = 0;
    public String sha = "";
    public String location = "";
    public float longitude = 0.0f;
    public float latitude = 0.0f;

    public PhotoProfileItem() {
    }

    public PhotoProfileItem(ArrayList<Integer> youtuTagList, ArrayList<Integer> gmTagList, int createTime, String sha, String location, float longitude, float latitude) {
        this.youtuTagList = youtuTagList;
        this.gmTagList = gmTagList;
        this.createTime = createTime;
        this.sha = sha;
        this.location = location;
        this.longitude = longitude;
        this.latitude = latitude;
    }

    @Override
    public void writeTo(JceOutputStream jceOutputStream) {
        jceOutputStream.write(this.youtuTagList, 0);
        jceOutputStream.write(this.gmTagList, 1);
        jceOutputStream.write(this.createTime, 2);
        // Null strings are skipped, leaving tags 3 and 4 out of the output; the coordinates at
        // tags 5 and 6 are always written.
        String sha = this.sha;
        if (sha != null) {
            jceOutputStream.write(sha, 3);
        }
        String location = this.location;
        if (location != null) {
            jceOutputStream.write(location, 4);
        }
        jceOutputStream.write(this.longitude, 5);
        jceOutputStream.write(this.latitude, 6);
    }

    @Override
    public void readFrom(JceInputStream jceInputStream) {
        this.youtuTagList = (ArrayList) jceInputStream.read(cache_youtuTagList, 0, true);
        this.gmTagList = (ArrayList) jceInputStream.read(cache_gmTagList, 1, true);
        this.createTime = jceInputStream.read(this.createTime, 2, true);
        // Optional string reads replace the field outright, so the "" initializer is not what
        // remains when the tag is absent.
        this.sha = jceInputStream.readString(3, false);
        this.location = jceInputStream.readString(4, false);
        // Coordinates fall back to their current values, 0.0f on a new instance, when tags 5 and 6
        // are absent.
        this.longitude = jceInputStream.read(this.longitude, 5, false);
        this.latitude = jceInputStream.read(this.latitude, 6, false);
    }

    static {
        cache_youtuTagList.add(0);
        cache_gmTagList.add(0);
    }
}
