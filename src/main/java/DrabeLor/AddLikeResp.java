/*
 * Carries the outcome of a like: a return code at JCE tag 0 and a like count at tag 1, written by
 * writeTo and read back by readFrom. Only the return code is required on read, so a message
 * without tag 1 still decodes.
 */
package DrabeLor;

import com.qq.taf.jce.JceDisplayer;
import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;
import com.qq.taf.jce.JceUtil;

public final class AddLikeResp extends JceStruct implements Cloneable {

    public int retcode = 0;

    public int likeNum = 0;

    public AddLikeResp() {
    }

    public AddLikeResp(int retcode, int likeNum) {
        this.retcode = retcode;
        this.likeNum = likeNum;
    }

    public void setRetcode(int retcode) {
        this.retcode = retcode;
    }

    public int getRetcode() {
        return retcode;
    }

    public void setLikeNum(int likeNum) {
        this.likeNum = likeNum;
    }

    public int getLikeNum() {
        return likeNum;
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
        return "DrabeLor.AddLikeResp";
    }

    public String fullClassName() {
        return "DrabeLor.AddLikeResp";
    }

    public void writeTo(JceOutputStream _os) {
        _os.write(retcode, 0);
        // likeNum is always written, even though readFrom treats tag 1 as optional.
        _os.write(likeNum, 1);
    }

    public void readFrom(JceInputStream _is) {
        this.retcode = _is.read(retcode, 0, true);
        // The current likeNum is the fallback if tag 1 is missing, so a fresh object keeps 0 and a
        // reused one keeps its previous count.
        this.likeNum = _is.read(likeNum, 1, false);
    }

    public void display(StringBuilder _os, int _level) {
        JceDisplayer _ds = new JceDisplayer(_os, _level);
        _ds.display(retcode, "retcode");
        _ds.display(likeNum, "likeNum");
    }

    public void displaySimple(StringBuilder _os, int _level) {
        JceDisplayer _ds = new JceDisplayer(_os, _level);
        _ds.displaySimple(retcode, true);
        // The false flag marks likeNum as the last value in the simple rendering.
        _ds.displaySimple(likeNum, false);
    }

    public boolean equals(Object o) {
        if (o == null) return false;
        AddLikeResp t = (AddLikeResp) o;
        // Both ints are compared, so responses with the same retcode but different counts are
        // unequal.
        return (
                JceUtil.equals(retcode, t.retcode) && JceUtil.equals(likeNum, t.likeNum)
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
}
