/*
 * Carries the result of adding a comment: a return code, the new comment's id and, optionally, the
 * full CommentItem, encoded as JCE tags 0, 1 and 2. writeTo and readFrom must agree on these tags.
 * The item is the one optional field: it is skipped on write when null and read with the required
 * flag off, so messages without it still decode. The static cache_commentItem serves as the type
 * prototype for decoding tag 2.
 */
package DrabeLor;

import com.qq.taf.jce.JceDisplayer;
import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;
import com.qq.taf.jce.JceUtil;

public final class AddCommentResp extends JceStruct implements Cloneable {

    public int retcode = 0;

    public String commentId = "";

    public CommentItem commentItem = null;

    public AddCommentResp() {
    }

    public AddCommentResp(int retcode, String commentId, CommentItem commentItem) {
        this.retcode = retcode;
        this.commentId = commentId;
        this.commentItem = commentItem;
    }

    public void setRetcode(int retcode) {
        this.retcode = retcode;
    }

    public int getRetcode() {
        return retcode;
    }

    public void setCommentId(String commentId) {
        this.commentId = commentId;
    }

    public String getCommentId() {
        return commentId;
    }

    public void setCommentItem(CommentItem commentItem) {
        this.commentItem = commentItem;
    }

    public CommentItem getCommentItem() {
        return commentItem;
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
        return "DrabeLor.AddCommentResp";
    }

    public String fullClassName() {
        return "DrabeLor.AddCommentResp";
    }

    public void writeTo(JceOutputStream _os) {
        _os.write(retcode, 0);
        _os.write(commentId, 1);
        // Leaving tag 2 out when commentItem is null lets a response carry only retcode and
        // commentId; readFrom reads tag 2 as optional to match.
        if (null != commentItem) {
            _os.write(commentItem, 2);
        }
    }

    public void readFrom(JceInputStream _is) {
        // For primitive reads the current value is passed in as the fallback that read returns
        // when an optional tag is missing; tag 0 here is required.
        this.retcode = _is.read(retcode, 0, true);
        this.commentId = _is.readString(1, true);
        this.commentItem = (CommentItem) _is.read(cache_commentItem, 2, false);
    }

    public void display(StringBuilder _os, int _level) {
        JceDisplayer _ds = new JceDisplayer(_os, _level);
        _ds.display(retcode, "retcode");
        _ds.display(commentId, "commentId");
        _ds.display(commentItem, "commentItem");
    }

    public void displaySimple(StringBuilder _os, int _level) {
        JceDisplayer _ds = new JceDisplayer(_os, _level);
        _ds.displaySimple(retcode, true);
        _ds.displaySimple(commentId, true);
        _ds.displaySimple(commentItem, false);
    }

    public boolean equals(Object o) {
        if (o == null) return false;
        AddCommentResp t = (AddCommentResp) o;
        // Fields are compared in order with JceUtil.equals, and the first mismatch ends the check.
        return (
                JceUtil.equals(retcode, t.retcode) && JceUtil.equals(commentId, t.commentId) && JceUtil.equals(commentItem, t.commentItem)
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

    static int cache_retcode = 0;
    /**
     * Prototype passed to read so the decoder can build the CommentItem at tag 2; static, so it is
     * shared across all instances.
     */
    static CommentItem cache_commentItem = new CommentItem();
}
