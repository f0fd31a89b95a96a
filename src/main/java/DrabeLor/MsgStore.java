/*
 * Holds one message record of six fields and converts it to and from the JCE tagged binary format.
 * writeTo emits each field under a fixed tag from 0 to 5, and readFrom reads the same tags back in
 * the same ascending order, each marked required. display and displaySimple render the fields for
 * logging, and equals compares them all. The tag numbers are the wire contract, so changing one in
 * writeTo without the same change in readFrom breaks decoding of existing data.
 */
package DrabeLor;

import com.qq.taf.jce.JceDisplayer;
import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;
import com.qq.taf.jce.JceUtil;

public final class MsgStore extends JceStruct implements Cloneable {

    public String msgId;
    public String userId;
    public String storyPicUrl;
    public long msgDate;
    public String content;
    public boolean isNew;

    /**
     * Strings start empty rather than null and isNew starts as true; readFrom needs none of this
     * state, since it overwrites every field.
     */
    public MsgStore() {
        this.msgId = "";
        this.userId = "";
        this.storyPicUrl = "";
        this.msgDate = 0L;
        this.content = "";
        this.isNew = true;
    }

    @Override
    public Object clone() {
        try {
            return super.clone();
        } catch (CloneNotSupportedException e) {
            return null;
        }
    }

    @Override
    public void display(StringBuilder builder, int level) {
        JceDisplayer displayer = new JceDisplayer(builder, level);
        displayer.display(this.msgId, "msgId");
        displayer.display(this.userId, "userId");
        displayer.display(this.storyPicUrl, "storyPicUrl");
        displayer.display(this.msgDate, "msgDate");
        displayer.display(this.content, "content");
        displayer.display(this.isNew, "isNew");
    }

    @Override
    public void displaySimple(StringBuilder builder, int level) {
        JceDisplayer displayer = new JceDisplayer(builder, level);
        // The true flag appends a separator after each value; only the last field passes false, so
        // the output ends without a trailing separator.
        displayer.displaySimple(this.msgId, true);
        displayer.displaySimple(this.userId, true);
        displayer.displaySimple(this.storyPicUrl, true);
        displayer.displaySimple(this.msgDate, true);
        displayer.displaySimple(this.content, true);
        displayer.displaySimple(this.isNew, false);
    }

    @Override
    public boolean equals(Object o) {
        if (o == null) {
            return false;
        } else {
            MsgStore other = (MsgStore) o;
            // Compares all six fields through JceUtil, so two records differing only in isNew are
            // unequal.
            return JceUtil.equals(this.msgId, other.msgId) && JceUtil.equals(this.userId, other.userId) && JceUtil.equals(this.storyPicUrl, other.storyPicUrl) && JceUtil.equals(this.msgDate, other.msgDate) && JceUtil.equals(this.content, other.content) && JceUtil.equals(this.isNew, other.isNew);
        }
    }

    @Override
    public int hashCode() {
        try {
            // Throws and catches at once only to print a stack trace on each call; every instance
            // then hashes to 0.
            throw new Exception("Need define key first!");
        } catch (Exception e) {
            e.printStackTrace();
            return 0;
        }
    }

    @Override
    public void readFrom(JceInputStream stream) {
        // Each read passes true for required, so a stream lacking any of tags 0 to 5 fails with a
        // decode exception instead of keeping the field's default; the reads run in ascending tag
        // order to match writeTo.
        this.msgId = stream.readString(0, true);
        this.userId = stream.readString(1, true);
        this.storyPicUrl = stream.readString(2, true);
        // For primitives the current value is passed only as a fallback; because the tag is
        // required, that fallback is never returned.
        this.msgDate = stream.read(this.msgDate, 3, true);
        this.content = stream.readString(4, true);
        this.isNew = stream.read(this.isNew, 5, true);
    }

    @Override
    public void writeTo(JceOutputStream stream) {
        stream.write(this.msgId, 0);
        stream.write(this.userId, 1);
        stream.write(this.storyPicUrl, 2);
        stream.write(this.msgDate, 3);
        stream.write(this.content, 4);
        stream.write(this.isNew, 5);
    }

    /**
     * The defaults are overwritten at once, so a null argument is stored as null, not as an empty
     * string.
     */
    public MsgStore(String msgId, String userId, String storyPicUrl, long msgDate, String content, boolean isNew) {
        this.msgId = "";
        this.userId = "";
        this.storyPicUrl = "";
        this.msgDate = 0L;
        this.content = "";
        this.isNew = true;
        this.msgId = msgId;
        this.userId = userId;
        this.storyPicUrl = storyPicUrl;
        this.msgDate = msgDate;
        this.content = content;
        this.isNew = isNew;
    }

    public String className() {
        return "DrabeLor.MsgStore";
    }

    public String fullClassName() {
        return "DrabeLor.MsgStore";
    }

    public String getMsgId() {
        return this.msgId;
    }

    public void setMsgId(String msgId) {
        this.msgId = msgId;
    }

    public String getUserId() {
        return this.userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getStoryPicUrl() {
        return this.storyPicUrl;
    }

    public void setStoryPicUrl(String storyPicUrl) {
        this.storyPicUrl = storyPicUrl;
    }

    public long getMsgDate() {
        return this.msgDate;
    }

    public void setMsgDate(long msgDate) {
        this.msgDate = msgDate;
    }

    public String getContent() {
        return this.content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public boolean getIsNew() {
        return this.isNew;
    }

    public void setIsNew(boolean isNew) {
        this.isNew = isNew;
    }
}
