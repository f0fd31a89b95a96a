/*
 * Carries a text plus source and target strings as a JCE struct at tags 0, 1 and 2. All three are
 * always written and are required when decoded.
 */
package BELNONOR;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

public final class WenzhiTranslateItfReq extends JceStruct {
    /**
     * 初始请求串
     */
    public String sourceText = "";

    /**
     * 源语言
     */
    public String source = "";

    /**
     * 目的语言
     */
    public String target = "";

    public WenzhiTranslateItfReq() {
    }

    public WenzhiTranslateItfReq(String sourceText, String source, String target) {
        this.sourceText = sourceText;
        this.source = source;
        this.target = target;
    }

    @Override
    public void readFrom(JceInputStream jceInputStream) {
        // Tags are read in ascending order to match writeTo. Swapping the source and target tags
        // on one side only would silently exchange the two values.
        this.sourceText = jceInputStream.readString(0, true);
        this.source = jceInputStream.readString(1, true);
        this.target = jceInputStream.readString(2, true);
    }

    @Override
    public void writeTo(JceOutputStream jceOutputStream) {
        jceOutputStream.write(this.sourceText, 0);
        jceOutputStream.write(this.source, 1);
        jceOutputStream.write(this.target, 2);
    }
}
