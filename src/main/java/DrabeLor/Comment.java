/*
 * Holds a single comment record (its id, text, a long date value and the author's user id) and
 * maps it to JCE tags 0 through 3. writeTo emits the four fields in tag order and readFrom reads
 * them back, each required, so the tag numbers in both must stay in step. display gives a labelled
 * dump and displaySimple a compact one.
 */
package DrabeLor;

import com.qq.taf.jce.JceDisplayer;
import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;
import com.qq.taf.jce.JceUtil;

public final class Comment extends JceStruct implements Cloneable {

    public String commentId = "";

    public String content = "";

    public long date = 0L;

    public String userId = "";

    public Comment() {
    }

    /**
     * Arguments map one to one onto tags 0 to 3, in the same order.
     */
    public Comment(String commentId, String content, long date, String userId) {
        this.commentId = commentId;
        this.content = content;
        this.date = date;
        this.userId = userId;
    }

    public void setCommentId(String commentId) {
        this.commentId = commentId;
    }

    public String getCommentId() {
        return commentId;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getContent() {
        return content;
    }

    public void setDate(long date) {
        this.date = date;
    }

    public long getDate() {
        return date;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getUserId() {
        return userId;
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
        return "DrabeLor.Comment";
    }

    public String fullClassName() {
        return "DrabeLor.Comment";
    }

    /**
     * Unlike CommentItem, this struct has no nested user object and no optional tags; every field
     * is written unconditionally.
     */
    public void writeTo(JceOutputStream _os) {
        _os.write(commentId, 0);
        _os.write(content, 1);
        _os.write(date, 2);
        _os.write(userId, 3);
    }

    public void readFrom(JceInputStream _is) {
        this.commentId = _is.readString(0, true);
        this.content = _is.readString(1, true);
        // The current date acts as the read default; tag 2 is required, so the wire value is what
        // gets stored.
        this.date = _is.read(date, 2, true);
        this.userId = _is.readString(3, true);
    }

    public void display(StringBuilder _os, int _level) {
        JceDisplayer _ds = new JceDisplayer(_os, _level);
        _ds.display(commentId, "commentId");
        _ds.display(content, "content");
        _ds.display(date, "date");
        _ds.display(userId, "userId");
    }

    public void displaySimple(StringBuilder _os, int _level) {
        JceDisplayer _ds = new JceDisplayer(_os, _level);
        _ds.displaySimple(commentId, true);
        _ds.displaySimple(content, true);
        _ds.displaySimple(date, true);
        // Only userId, the last field, passes false.
        _ds.displaySimple(userId, false);
    }

    public boolean equals(Object o) {
        if (o == null) return false;
        Comment t = (Comment) o;
        // Every field is compared, including date, so two copies of the same comment differ if
        // their dates differ.
        return (
                JceUtil.equals(commentId, t.commentId) && JceUtil.equals(content, t.content) && JceUtil.equals(date, t.date) && JceUtil.equals(userId, t.userId)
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
