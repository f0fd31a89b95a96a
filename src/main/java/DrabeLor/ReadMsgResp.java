/*
 * Response struct holding one int retcode, written and read as JCE tag 0, with display, equality
 * and accessors; the default constructor starts retcode at 0.
 */
package DrabeLor;

import com.qq.taf.jce.JceDisplayer;
import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;
import com.qq.taf.jce.JceUtil;

public final class ReadMsgResp extends JceStruct implements Cloneable {

    static int cache_retcode;
    public int retcode;

    public ReadMsgResp() {
        this.retcode = 0;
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
        displayer.display(this.retcode, "retcode");
    }

    @Override
    public void displaySimple(StringBuilder builder, int level) {
        JceDisplayer displayer = new JceDisplayer(builder, level);
        displayer.displaySimple(this.retcode, false);
    }

    @Override
    public boolean equals(Object o) {
        if (o == null) {
            return false;
        } else {
            ReadMsgResp other = (ReadMsgResp) o;
            // Compares only retcode, so any two responses with the same code are equal.
            return JceUtil.equals(this.retcode, other.retcode);
        }
    }

    @Override
    public int hashCode() {
        try {
            // Prints a stack trace on each call and returns 0 for every instance.
            throw new Exception("Need define key first!");
        } catch (Exception e) {
            e.printStackTrace();
            return 0;
        }
    }

    @Override
    public void readFrom(JceInputStream stream) {
        // The current retcode is the fallback value, but tag 0 is required, so a stream without it
        // raises a decode error instead of yielding that fallback.
        this.retcode = stream.read(this.retcode, 0, true);
    }

    @Override
    public void writeTo(JceOutputStream stream) {
        stream.write(this.retcode, 0);
    }

    public ReadMsgResp(int retcode) {
        this.retcode = 0;
        // Overwrites the 0 set just above with the caller's value.
        this.retcode = retcode;
    }

    public String className() {
        return "DrabeLor.ReadMsgResp";
    }

    public String fullClassName() {
        return "DrabeLor.ReadMsgResp";
    }

    public int getRetcode() {
        return this.retcode;
    }

    public void setRetcode(int retcode) {
        this.retcode = retcode;
    }

}
