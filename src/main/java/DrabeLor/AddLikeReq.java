/*
 * Holds a request to like a comment on a story, with device details in a nested MobileInfo,
 * encoded in JCE tagged binary form. writeTo puts mobileInfo, commentId and storyId at tags 0, 1
 * and 2. readFrom reads those tags back, all marked required, so both methods must change
 * together. display renders each field with its name, and displaySimple renders only the values.
 */
package DrabeLor;

import BELVELIA.MobileInfo;

import com.qq.taf.jce.JceDisplayer;
import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;
import com.qq.taf.jce.JceUtil;

public final class AddLikeReq extends JceStruct implements Cloneable {

    public MobileInfo mobileInfo = null;

    public String commentId = "";

    public String storyId = "";

    public AddLikeReq() {
    }

    public AddLikeReq(MobileInfo mobileInfo, String commentId, String storyId) {
        this.mobileInfo = mobileInfo;
        this.commentId = commentId;
        this.storyId = storyId;
    }

    public void setMobileInfo(MobileInfo mobileInfo) {
        this.mobileInfo = mobileInfo;
    }

    public MobileInfo getMobileInfo() {
        return mobileInfo;
    }

    public void setCommentId(String commentId) {
        this.commentId = commentId;
    }

    public String getCommentId() {
        return commentId;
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
        return "DrabeLor.AddLikeReq";
    }

    public String fullClassName() {
        return "DrabeLor.AddLikeReq";
    }

    public void writeTo(JceOutputStream _os) {
        // Fields are written in ascending tag order, the same order in which readFrom consumes
        // them.
        _os.write(mobileInfo, 0);
        _os.write(commentId, 1);
        _os.write(storyId, 2);
    }

    /**
     * Static prototype telling the decoder which struct type to build for tag 0; one instance
     * serves all AddLikeReq objects.
     */
    static MobileInfo cache_mobileInfo = new MobileInfo();

    public void readFrom(JceInputStream _is) {
        // The cast is needed because read returns the general JceStruct type; the true flag marks
        // tag 0 as required.
        this.mobileInfo = (MobileInfo) _is.read(cache_mobileInfo, 0, true);
        this.commentId = _is.readString(1, true);
        this.storyId = _is.readString(2, true);
    }

    public void display(StringBuilder _os, int _level) {
        JceDisplayer _ds = new JceDisplayer(_os, _level);
        _ds.display(mobileInfo, "mobileInfo");
        _ds.display(commentId, "commentId");
        _ds.display(storyId, "storyId");
    }

    public void displaySimple(StringBuilder _os, int _level) {
        JceDisplayer _ds = new JceDisplayer(_os, _level);
        _ds.displaySimple(mobileInfo, true);
        _ds.displaySimple(commentId, true);
        _ds.displaySimple(storyId, false);
    }

    public boolean equals(Object o) {
        if (o == null) return false;
        // Equality covers all three fields through JceUtil.equals, so two requests match only when
        // the device info, the comment id and the story id all match.
        AddLikeReq t = (AddLikeReq) o;
        return (
                JceUtil.equals(mobileInfo, t.mobileInfo) && JceUtil.equals(commentId, t.commentId) && JceUtil.equals(storyId, t.storyId)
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
