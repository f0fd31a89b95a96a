/*
 * Author record whose id, name, description and avatar URL are required at tags 0 to 3, and whose
 * follows and fans counts are optional at tags 4 and 5.
 */
package BELNONOR;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

public final class AuthorInfo extends JceStruct {

    public int authorId = 0;
    public String authorName = "";
    public String authorDesc = "";
    public String avatarUrl = "";
    public int follows = 0;
    public int fans = 0;

    public AuthorInfo() {
    }

    public void readFrom(JceInputStream jceInputStream) {
        this.authorId = jceInputStream.read(this.authorId, 0, true);
        this.authorName = jceInputStream.readString(1, true);
        this.authorDesc = jceInputStream.readString(2, true);
        this.avatarUrl = jceInputStream.readString(3, true);
        // When tag 4 or 5 is missing, follows or fans keeps its current value, which is 0 on a
        // freshly built instance.
        this.follows = jceInputStream.read(this.follows, 4, false);
        this.fans = jceInputStream.read(this.fans, 5, false);
    }

    public void writeTo(JceOutputStream jceOutputStream) {
        jceOutputStream.write(this.authorId, 0);
        jceOutputStream.write(this.authorName, 1);
        jceOutputStream.write(this.authorDesc, 2);
        jceOutputStream.write(this.avatarUrl, 3);
        // The optional counts have no guard and are always written, so output from this class
        // always contains tags 4 and 5.
        jceOutputStream.write(this.follows, 4);
        jceOutputStream.write(this.fans, 5);
    }

    public AuthorInfo(int authorId, String authorName, String authorDesc, String avatarUrl, int follows, int fans) {
        this.authorId = authorId;
        this.authorName = authorName;
        this.authorDesc = authorDesc;
        this.avatarUrl = avatarUrl;
        this.follows = follows;
        this.fans = fans;
    }
}
