/*
 * Represents a single message about a story: its sender, the story's picture URL, the time as a
 * number and as text, its content, a new-message flag, and the related story and comment ids.
 * writeTo and readFrom map these nine fields to tags 0 to 8 in declaration order. Tags 0 to 6 are
 * required on read, while storyId and commentId at tags 7 and 8 are optional. writeTo leaves
 * either of those two out when it is null. display and displaySimple list the same nine fields in
 * the same order.
 */
package DrabeLor;

import com.qq.taf.jce.JceDisplayer;
import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;
import com.qq.taf.jce.JceUtil;

public final class Msg extends JceStruct implements Cloneable {

	public Msg() {
		
	}
	public String msgId = "";
	public UserInfo user = null;
	public String storyPicUrl = "";
	/**
	 * msgDate holds the time as a long and msgDateStr carries a text form; each is set on its own,
	 * and nothing here keeps the two in sync.
	 */
	public long msgDate = 0;
	public String msgDateStr = "";
	public String content = "";
	/**
	 * Defaults to true, so a Msg built with the no-argument constructor counts as new until
	 * setIsNew or readFrom changes it.
	 */
	public boolean isNew = true;
	public String storyId = "";
	public String commentId = "";

	public void display(StringBuilder _os, int _level) {
		JceDisplayer _ds = new JceDisplayer(_os, _level);
		_ds.display(msgId, "msgId");
		_ds.display(user, "user");
		_ds.display(storyPicUrl, "storyPicUrl");
		_ds.display(msgDate, "msgDate");
		_ds.display(msgDateStr, "msgDateStr");
		_ds.display(content, "content");
		_ds.display(isNew, "isNew");
		_ds.display(storyId, "storyId");
		_ds.display(commentId, "commentId");
	}

	public void displaySimple(StringBuilder _os, int _level) {
		JceDisplayer _ds = new JceDisplayer(_os, _level);
		_ds.displaySimple(msgId, true);
		_ds.displaySimple(user, true);
		_ds.displaySimple(storyPicUrl, true);
		_ds.displaySimple(msgDate, true);
		_ds.displaySimple(msgDateStr, true);
		_ds.displaySimple(content, true);
		_ds.displaySimple(isNew, true);
		_ds.displaySimple(storyId, true);
		_ds.displaySimple(commentId, false);
	}

	public boolean equals(Object o) {
		if (o == null)
			return false;
		Msg t = (Msg) o;
		return (JceUtil.equals(msgId, t.msgId))
				&& (JceUtil.equals(user, t.user))
				&& (JceUtil.equals(storyPicUrl, t.storyPicUrl))
				&& (JceUtil.equals(msgDate, t.msgDate))
				&& (JceUtil.equals(msgDateStr, t.msgDateStr))
				&& (JceUtil.equals(content, t.content))
				&& (JceUtil.equals(isNew, t.isNew))
				&& (JceUtil.equals(storyId, t.storyId))
				&& (JceUtil.equals(commentId, t.commentId));
	}

	public int hashCode() {
		try {
			throw new Exception("Need define key first!");
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return 0;
	}

	public void readFrom(JceInputStream _is) {
		this.msgId = _is.readString(0, true);
		// The user at tag 1 is decoded with cache_user as its template and cast back to UserInfo.
		this.user = (UserInfo) _is.read(cache_user, 1, true);
		this.storyPicUrl = _is.readString(2, true);
		this.msgDate = _is.read(msgDate, 3, true);
		this.msgDateStr = _is.readString(4, true);
		this.content = _is.readString(5, true);
		this.isNew = _is.read(isNew, 6, true);
		// The false argument marks tags 7 and 8 as optional, which matches writeTo, since it may
		// omit them.
		this.storyId = _is.readString(7, false);
		this.commentId = _is.readString(8, false);
	}

	public void writeTo(JceOutputStream _os) {
		_os.write(msgId, 0);
		_os.write(user, 1);
		_os.write(storyPicUrl, 2);
		_os.write(msgDate, 3);
		_os.write(msgDateStr, 4);
		_os.write(content, 5);
		_os.write(isNew, 6);
		// Only these two optional fields are guarded against null; the required strings above are
		// written without any check.
		if (null != storyId) {
			_os.write(storyId, 7);
		}
		if (null != commentId) {
			_os.write(commentId, 8);
		}
	}

	public Object clone() {
		Object o = null;
		try {
			o = super.clone();
		} catch (CloneNotSupportedException ex) {
		}
		return o;
	}

	/**
	 * Takes every field, including the two optional ids; passing null for storyId or commentId
	 * means writeTo will omit that tag.
	 */
	public Msg(String msgId, UserInfo user, String storyPicUrl, long msgDate,
			String msgDateStr, String content, boolean isNew, String storyId,
			String commentId) {
		this.msgId = msgId;
		this.user = user;
		this.storyPicUrl = storyPicUrl;
		this.msgDate = msgDate;
		this.msgDateStr = msgDateStr;
		this.content = content;
		this.isNew = isNew;
		this.storyId = storyId;
		this.commentId = commentId;
	}

	public String getMsgId() {
		return msgId;
	}

	public void setMsgId(String msgId) {
		this.msgId = msgId;
	}

	public UserInfo getUser() {
		return user;
	}

	public void setUser(UserInfo user) {
		this.user = user;
	}

	public String getStoryPicUrl() {
		return storyPicUrl;
	}

	public void setStoryPicUrl(String storyPicUrl) {
		this.storyPicUrl = storyPicUrl;
	}

	public long getMsgDate() {
		return msgDate;
	}

	public void setMsgDate(long msgDate) {
		this.msgDate = msgDate;
	}

	public String getMsgDateStr() {
		return msgDateStr;
	}

	public void setMsgDateStr(String msgDateStr) {
		this.msgDateStr = msgDateStr;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public boolean getIsNew() {
		return isNew;
	}

	public void setIsNew(boolean isNew) {
		this.isNew = isNew;
	}

	public String getStoryId() {
		return storyId;
	}

	public void setStoryId(String storyId) {
		this.storyId = storyId;
	}

	public String getCommentId() {
		return commentId;
	}

	public void setCommentId(String commentId) {
		this.commentId = commentId;
	}

	public String className() {
		return "DrabeLor.Msg";
	}

	public String fullClassName() {
		return "DrabeLor.Msg";
	}

	/**
	 * Created once at class load and used by readFrom as the template for decoding the user field.
	 */
	static UserInfo cache_user = new UserInfo();

}
