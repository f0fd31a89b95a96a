/*
 * Holds a request to add comment text to a story, with device details in a nested MobileInfo, and
 * converts it to and from the JCE tagged binary form. writeTo emits mobileInfo, content and
 * storyId under tags 0, 1 and 2, and readFrom reads the same tags back, so the two methods must
 * keep matching tag numbers. The display methods render the same three fields as text.
 */
package DrabeLor;

import BELVELIA.MobileInfo;

import com.qq.taf.jce.JceDisplayer;
import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;
import com.qq.taf.jce.JceUtil;

public final class AddCommentReq extends JceStruct implements Cloneable {

    public MobileInfo mobileInfo = null;

    public String content = "";

    public String storyId = "";

    public AddCommentReq() {
    }

    public AddCommentReq(MobileInfo mobileInfo, String content, String storyId) {
        this.mobileInfo = mobileInfo;
        this.content = content;
        this.storyId = storyId;
    }

    public void setMobileInfo(MobileInfo mobileInfo) {
        this.mobileInfo = mobileInfo;
    }

    public MobileInfo getMobileInfo() {
        return mobileInfo;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getContent() {
        return content;
    }

    public void setStoryId(String storyId) {
        this.storyId = storyId;
    }

    public String getStoryId() {
        return storyId;
    }

    public Object clone() {
        Object o = null;
        try {
            o = super.clone();
        } catch (CloneNotSupportedException e) {
        }
        return o;
    }

    public String className() {
        return "DrabeLor.AddCommentReq";
    }

    public String fullClassName() {
        return "DrabeLor.AddCommentReq";
    }

    public void writeTo(JceOutputStream _os) {
        // Tag numbers are the wire identity of each field, so renumbering any of them breaks
        // decoding of data written with the old numbers.
        _os.write(mobileInfo, 0);
        _os.write(content, 1);
        _os.write(storyId, 2);
    }

    /**
     * Static prototype handed to read so the decoder knows which struct type sits at tag 0; being
     * static, one object is shared by every AddCommentReq.
     */
    static MobileInfo cache_mobileInfo = new MobileInfo();

    public void readFrom(JceInputStream _is) {
        // The true flag marks all three tags as required, and the cast narrows the JceStruct that
        // read returns to MobileInfo.
        this.mobileInfo = (MobileInfo) _is.read(cache_mobileInfo, 0, true);
        this.content = _is.readString(1, true);
        this.storyId = _is.readString(2, true);
    }

    public void display(StringBuilder _os, int _level) {
        JceDisplayer _ds = new JceDisplayer(_os, _level);
        _ds.display(mobileInfo, "mobileInfo");
        _ds.display(content, "content");
        _ds.display(storyId, "storyId");
    }

    public void displaySimple(StringBuilder _os, int _level) {
        JceDisplayer _ds = new JceDisplayer(_os, _level);
        _ds.displaySimple(mobileInfo, true);
        _ds.displaySimple(content, true);
        // Only the final field passes false, so it is the one value written without the separator
        // flag that the earlier fields set.
        _ds.displaySimple(storyId, false);
    }

    public boolean equals(Object o) {
        if (o == null) return false;
        AddCommentReq t = (AddCommentReq) o;
        return (
                JceUtil.equals(mobileInfo, t.mobileInfo) && JceUtil.equals(content, t.content) && JceUtil.equals(storyId, t.storyId)
        );
    }

    public int hashCode() {
        try {
            throw new Exception("Need define key first!");
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return 0;
    }
}
