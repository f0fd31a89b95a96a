/*
 * Pairs an int action code with a query text, written at tags 0 and 1, and both are required when
 * read.
 */
package BELNONOR;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

public final class WenzhiItfReq extends JceStruct {
    /**
     * This integer code is sent at tag 0 alongside the text, and the class accepts any value for
     * it.
     */
    public int action = 0;

    /**
     * 查询串
     */
    public String text = "";

    public WenzhiItfReq() {
    }

    public WenzhiItfReq(int action, String text) {
        this.action = action;
        this.text = text;
    }

    @Override
    public void readFrom(JceInputStream jceInputStream) {
        this.action = jceInputStream.read(this.action, 0, true);
        this.text = jceInputStream.readString(1, true);
    }

    @Override
    public void writeTo(JceOutputStream jceOutputStream) {
        jceOutputStream.write(this.action, 0);
        jceOutputStream.write(this.text, 1);
    }

    static int cache_action;
}
