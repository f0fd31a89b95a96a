package Protocol.MGuide;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

import java.util.ArrayList;
import java.util.Collections;

/**
 * Written from its callers: every field is optional on the wire, at tags in declaration order.
 */
public final class MSolution extends JceStruct {
    /** Templates that tell the reader the type of each list, map and struct field. */
    static ArrayList<String> cache_mHelpImageList = new ArrayList<String>(Collections.singletonList(""));
    static ArrayList<String> cache_mHelpTextList = new ArrayList<String>(Collections.singletonList(""));

    public ArrayList<String> mHelpImageList = null;
    public boolean mHelpImageLocal = false;
    public ArrayList<String> mHelpTextList = null;

    public MSolution() {
    }

    public void writeTo(JceOutputStream out) {
        if (this.mHelpImageList != null) {
            out.write(this.mHelpImageList, 0);
        }
        out.write(this.mHelpImageLocal, 1);
        if (this.mHelpTextList != null) {
            out.write(this.mHelpTextList, 2);
        }
    }

    public void readFrom(JceInputStream in) {
        this.mHelpImageList = in.read(cache_mHelpImageList, 0, false);
        this.mHelpImageLocal = in.read(this.mHelpImageLocal, 1, false);
        this.mHelpTextList = in.read(cache_mHelpTextList, 2, false);
    }
}
