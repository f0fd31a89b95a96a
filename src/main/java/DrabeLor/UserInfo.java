/*
 * Carries a user's id, avatar URL and nickname as a JCE struct encoded by numeric tag. writeTo
 * emits userId, headUrl and nickname as tags 0, 1 and 2, and readFrom reads the same tags back,
 * each marked as required. equals compares all three fields through JceUtil.equals, and the
 * display methods print them in the same order.
 */
package DrabeLor;

import com.qq.taf.jce.JceDisplayer;
import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;
import com.qq.taf.jce.JceUtil;

/**
 * 用户信息
 */
public final class UserInfo extends JceStruct implements Cloneable {

    public String userId = "";//用户Id
    public String headUrl = "";//头像URL
    public String nickname = "";//用户昵称

    public UserInfo() {
    }

    @Override
    public Object clone() {
        Object o = null;

        try {
            o = super.clone();
        } catch (CloneNotSupportedException ex) {
        }

        return o;
    }

    @Override
    public void display(StringBuilder sb, int l) {
        JceDisplayer jceDisplayer = new JceDisplayer(sb, l);
        jceDisplayer.display(this.userId, "userId");
        jceDisplayer.display(this.headUrl, "headUrl");
        jceDisplayer.display(this.nickname, "nickname");
    }

    @Override
    public void displaySimple(StringBuilder sb, int l) {
        JceDisplayer jceDisplayer = new JceDisplayer(sb, l);
        // displaySimple passes true for every field before the last one and false for nickname.
        jceDisplayer.displaySimple(this.userId, true);
        jceDisplayer.displaySimple(this.headUrl, true);
        jceDisplayer.displaySimple(this.nickname, false);
    }

    @Override
    public boolean equals(Object o) {
        if (o == null) {
            return false;
        }

        UserInfo t = (UserInfo) o;

        return (
                JceUtil.equals(this.userId, t.userId)
                        && JceUtil.equals(this.headUrl, t.headUrl)
                        && JceUtil.equals(this.nickname, t.nickname)
                );
    }

    public String getHeadUrl() {
        return this.headUrl;
    }

    public String getNickname() {
        return this.nickname;
    }

    public String getUserId() {
        return this.userId;
    }

    @Override
    public int hashCode() {
        // Every UserInfo hashes to 0, so hash-based collections put all instances in one bucket.
        // The throw and catch only print a stack trace.
        try {
            throw new Exception("Need define key first!");
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return 0;
    }

    @Override
    public void readFrom(JceInputStream inputStream) {
        // All three tags are read as required, unlike Topic, whose second tag is optional.
        this.userId = inputStream.readString(0, true);
        this.headUrl = inputStream.readString(1, true);
        this.nickname = inputStream.readString(2, true);
    }

    public void setHeadUrl(String urlStr) {
        this.headUrl = urlStr;
    }

    public void setNickname(String nickName) {
        this.nickname = nickName;
    }

    public void setUserId(String userIdStr) {
        this.userId = userIdStr;
    }

    @Override
    public void writeTo(JceOutputStream outputStream) {
        // These tags must stay in step with readFrom. Changing one side alone would put values
        // into the wrong fields on decode.
        outputStream.write(this.userId, 0);
        outputStream.write(this.headUrl, 1);
        outputStream.write(this.nickname, 2);
    }

    /**
     * Stores the arguments as given, so a null argument replaces the empty-string default.
     */
    public UserInfo(String userIdStr, String urlStr, String nickName) {
        this.userId = userIdStr;
        this.headUrl = urlStr;
        this.nickname = nickName;
    }

    public String className() {
        return "DrabeLor.UserInfo";
    }

    public String fullClassName() {
        return "DrabeLor.UserInfo";
    }
}
