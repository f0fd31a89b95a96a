/*
 * Represents one comment together with a nested UserInfo: id, text, like count, an isUserLike
 * flag, a long date and a dataStr string, a tag code, a comment type, and the replyUserId and
 * replyId strings. It encodes these as JCE tags 0 through 10. Tags 0 to 8 are required on read,
 * while replyUserId and replyId at tags 9 and 10 are optional and written only when non-null. tag
 * and commentType hold plain int codes taken from ContentType and CommentType values.
 * AddCommentResp embeds one of these at its tag 2.
 */
package DrabeLor;

import com.qq.taf.jce.JceDisplayer;
import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;
import com.qq.taf.jce.JceUtil;

public final class CommentItem extends JceStruct implements Cloneable {

    public String id = "";

    public UserInfo user = null;

    public String content = "";

    public int likeNum = 0;

    /**
     * Defaults to true, so a CommentItem built with the no-argument constructor reports isUserLike
     * as true until it is set or decoded.
     */
    public boolean isUserLike = true;

    public long date = 0L;

    public String dataStr = "";

    /**
     * Stored as the int code from ContentType.CT_None.value(); the int is what goes on the wire at
     * tag 7.
     */
    public int tag = ContentType.CT_None.value();

    /**
     * Defaults to the CommentType.CMT_Story code and is written as an int at tag 8.
     */
    public int commentType = CommentType.CMT_Story.value();

    public String replyUserId = "";

    public String replyId = "";

    public CommentItem() {
    }

    /**
     * Takes all eleven fields in tag order, 0 to 10.
     */
    public CommentItem(String id, UserInfo user, String content, int likeNum, boolean isUserLike, long date, String dataStr, int tag, int commentType, String replyUserId, String replyId) {
        this.id = id;
        this.user = user;
        this.content = content;
        this.likeNum = likeNum;
        this.isUserLike = isUserLike;
        this.date = date;
        this.dataStr = dataStr;
        this.tag = tag;
        this.commentType = commentType;
        this.replyUserId = replyUserId;
        this.replyId = replyId;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getId() {
        return id;
    }

    public void setUser(UserInfo user) {
        this.user = user;
    }

    public UserInfo getUser() {
        return user;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getContent() {
        return content;
    }

    public void setLikeNum(int likeNum) {
        this.likeNum = likeNum;
    }

    public int getLikeNum() {
        return likeNum;
    }

    public void setIsUserLike(boolean isUserLike) {
        this.isUserLike = isUserLike;
    }

    public boolean getIsUserLike() {
        return isUserLike;
    }

    public void setDate(long date) {
        this.date = date;
    }

    public long getDate() {
        return date;
    }

    public void setDataStr(String dataStr) {
        this.dataStr = dataStr;
    }

    public String getDataStr() {
        return dataStr;
    }

    public void setTag(int tag) {
        this.tag = tag;
    }

    public int getTag() {
        return tag;
    }

    public void setCommentType(int commentType) {
        this.commentType = commentType;
    }

    public int getCommentType() {
        return commentType;
    }

    public void setReplyUserId(String replyUserId) {
        this.replyUserId = replyUserId;
    }

    public String getReplyUserId() {
        return replyUserId;
    }

    public void setReplyId(String replyId) {
        this.replyId = replyId;
    }

    public String getReplyId() {
        return replyId;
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
        return "DrabeLor.CommentItem";
    }

    public String fullClassName() {
        return "DrabeLor.CommentItem";
    }

    public void writeTo(JceOutputStream _os) {
        _os.write(id, 0);
        // user is written unconditionally, and readFrom requires tag 1.
        _os.write(user, 1);
        _os.write(content, 2);
        _os.write(likeNum, 3);
        _os.write(isUserLike, 4);
        _os.write(date, 5);
        _os.write(dataStr, 6);
        _os.write(tag, 7);
        _os.write(commentType, 8);
        // Only the two reply ids are guarded by null checks; a null one is left out of the stream,
        // and the optional reads at tags 9 and 10 in readFrom tolerate its absence.
        if (null != replyUserId) {
            _os.write(replyUserId, 9);
        }
        if (null != replyId) {
            _os.write(replyId, 10);
        }
    }

    /**
     * Static prototype that tells the decoder to build a UserInfo at tag 1; one object is shared
     * by all CommentItem instances.
     */
    static UserInfo cache_user = new UserInfo();

    static int cache_tag = 0;

    static int cache_commentType = 0;

    public void readFrom(JceInputStream _is) {
        this.id = _is.readString(0, true);
        // The cast narrows the JceStruct returned by read to UserInfo.
        this.user = (UserInfo) _is.read(cache_user, 1, true);
        this.content = _is.readString(2, true);
        // Primitive reads pass the current field as the fallback value; for these required tags
        // the decoded value replaces it, so defaults like isUserLike = true matter only when
        // objects are built in code.
        this.likeNum = _is.read(likeNum, 3, true);
        this.isUserLike = _is.read(isUserLike, 4, true);
        this.date = _is.read(date, 5, true);
        this.dataStr = _is.readString(6, true);
        this.tag = _is.read(tag, 7, true);
        this.commentType = _is.read(commentType, 8, true);
        this.replyUserId = _is.readString(9, false);
        this.replyId = _is.readString(10, false);
    }

    public void display(StringBuilder _os, int _level) {
        JceDisplayer _ds = new JceDisplayer(_os, _level);
        _ds.display(id, "id");
        _ds.display(user, "user");
        _ds.display(content, "content");
        _ds.display(likeNum, "likeNum");
        _ds.display(isUserLike, "isUserLike");
        _ds.display(date, "date");
        _ds.display(dataStr, "dataStr");
        _ds.display(tag, "tag");
        _ds.display(commentType, "commentType");
        _ds.display(replyUserId, "replyUserId");
        _ds.display(replyId, "replyId");
    }

    public void displaySimple(StringBuilder _os, int _level) {
        JceDisplayer _ds = new JceDisplayer(_os, _level);
        _ds.displaySimple(id, true);
        _ds.displaySimple(user, true);
        _ds.displaySimple(content, true);
        _ds.displaySimple(likeNum, true);
        _ds.displaySimple(isUserLike, true);
        _ds.displaySimple(date, true);
        _ds.displaySimple(dataStr, true);
        _ds.displaySimple(tag, true);
        _ds.displaySimple(commentType, true);
        _ds.displaySimple(replyUserId, true);
        // replyId is the last field and the only one passed false.
        _ds.displaySimple(replyId, false);
    }

    public boolean equals(Object o) {
        if (o == null) return false;
        CommentItem t = (CommentItem) o;
        // All eleven fields must match, including the nested UserInfo compared through
        // JceUtil.equals, so identical ids alone do not make two items equal.
        return (
                JceUtil.equals(id, t.id) && JceUtil.equals(user, t.user) && JceUtil.equals(content, t.content) && JceUtil.equals(likeNum, t.likeNum) && JceUtil.equals(isUserLike, t.isUserLike) && JceUtil.equals(date, t.date) && JceUtil.equals(dataStr, t.dataStr) && JceUtil.equals(tag, t.tag) && JceUtil.equals(commentType, t.commentType) && JceUtil.equals(replyUserId, t.replyUserId) && JceUtil.equals(replyId, t.replyId)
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
