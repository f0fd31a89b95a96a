/*
 * Carries a comment as JCE tags 0 to 3: an int id, UIN and an int type, which are required on
 * read, plus a message string, which is optional.
 */
package BELVELIA;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

public final class SACommentInfo extends JceStruct {
    public int commentId = 0;
    public long UIN = 0;
    public String message = "";
    public int type = 0;

    public SACommentInfo() {
    }

    public SACommentInfo(int commentId, long UIN, int type, String message) {
        this.commentId = commentId;
        this.UIN = UIN;
        this.type = type;
        this.message = message;
    }

    public void readFrom(JceInputStream _os) {
        this.commentId = _os.read(this.commentId, 0, true);
        this.UIN = _os.read(this.UIN, 1, true);
        this.type = _os.read(this.type, 2, true);
        this.message = _os.readString(3, false);
    }

    public void writeTo(JceOutputStream _os) {
        _os.write(this.commentId, 0);
        _os.write(this.UIN, 1);
        _os.write(this.type, 2);
        // The message is written only when non-null, matching readFrom, which treats tag 3 as
        // optional; the other three tags are always written.
        String messageToWrite = this.message;
        if (messageToWrite != null) {
            _os.write(messageToWrite, 3);
        }
    }
}
