package BELVELIA;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

import java.util.ArrayList;
import java.util.Collections;

/**
 * Written from its callers: every field is optional on the wire, at tags in declaration order.
 */
public final class GetMemoirInfosResp extends JceStruct {
    /** Templates that tell the reader the type of each list, map and struct field. */
    static ArrayList<String> cache_avatarLink = new ArrayList<String>(Collections.singletonList(""));

    public int take_time = 0;
    public int familyNum = 0;
    public int backup_time = 0;
    public int photoNum = 0;
    public int vedioNum = 0;
    public ArrayList<String> avatarLink = null;

    public GetMemoirInfosResp() {
    }

    public void writeTo(JceOutputStream out) {
        out.write(this.take_time, 0);
        out.write(this.familyNum, 1);
        out.write(this.backup_time, 2);
        out.write(this.photoNum, 3);
        out.write(this.vedioNum, 4);
        if (this.avatarLink != null) {
            out.write(this.avatarLink, 5);
        }
    }

    public void readFrom(JceInputStream in) {
        this.take_time = in.read(this.take_time, 0, false);
        this.familyNum = in.read(this.familyNum, 1, false);
        this.backup_time = in.read(this.backup_time, 2, false);
        this.photoNum = in.read(this.photoNum, 3, false);
        this.vedioNum = in.read(this.vedioNum, 4, false);
        this.avatarLink = in.read(cache_avatarLink, 5, false);
    }
}
