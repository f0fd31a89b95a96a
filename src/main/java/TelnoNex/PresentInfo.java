/*
 * Describes a present offer as a JCE struct of seven optional strings: an ad link and text, begin
 * and end times kept as plain strings, small and large picture links, and an H5 link. Each field
 * has a fixed tag from 0 to 6 in declaration order. readFrom and writeTo must use the same tag for
 * each field so that encoded data decodes back into the same fields.
 */
package TelnoNex;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

/**
 * 礼物信息
 */
public final class PresentInfo extends JceStruct {

    public String adUrl = "";

    public String adText = "";

    public String presentBeginTime = "";

    public String presentEndTime = "";

    /**
     * 小图链接
     */
    public String smallPicUrl = "";

    /**
     * 大图链接
     */
    public String bigPicUrl = "";

    /**
     * H5链接
     */
    public String h5Link = "";

    public PresentInfo() {
    }

    public void readFrom(JceInputStream jceInputStream) {
        // Every read is optional, so a payload lacking any of tags 0 to 6 still decodes.
        this.adUrl = jceInputStream.readString(0, false);
        this.adText = jceInputStream.readString(1, false);
        this.presentBeginTime = jceInputStream.readString(2, false);
        this.presentEndTime = jceInputStream.readString(3, false);
        this.smallPicUrl = jceInputStream.readString(4, false);
        this.bigPicUrl = jceInputStream.readString(5, false);
        this.h5Link = jceInputStream.readString(6, false);
    }

    public void writeTo(JceOutputStream jceOutputStream) {
        // Fields are copied to locals and checked one at a time, so tags are emitted in ascending
        // order from 0 to 6, with gaps where a field is null.
        String adUrl = this.adUrl;
        if (adUrl != null) {
            jceOutputStream.write(adUrl, 0);
        }
        String adText = this.adText;
        if (adText != null) {
            jceOutputStream.write(adText, 1);
        }
        String presentBeginTime = this.presentBeginTime;
        if (presentBeginTime != null) {
            jceOutputStream.write(presentBeginTime, 2);
        }
        String presentEndTime = this.presentEndTime;
        if (presentEndTime != null) {
            jceOutputStream.write(presentEndTime, 3);
        }
        String smallPicUrl = this.smallPicUrl;
        if (smallPicUrl != null) {
            jceOutputStream.write(smallPicUrl, 4);
        }
        String bigPicUrl = this.bigPicUrl;
        if (bigPicUrl != null) {
            jceOutputStream.write(bigPicUrl, 5);
        }
        String h5Link = this.h5Link;
        if (h5Link != null) {
            jceOutputStream.write(h5Link, 6);
        }
    }

    /**
     * Stores the arguments as given with no null checks; a null here replaces the empty-string
     * default and makes writeTo omit that tag.
     */
    public PresentInfo(String adUrl, String adText, String presentBeginTime, String presentEndTime, String smallPicUrl, String bigPicUrl, String h5Link) {
        this.adUrl = adUrl;
        this.adText = adText;
        this.presentBeginTime = presentBeginTime;
        this.presentEndTime = presentEndTime;
        this.smallPicUrl = smallPicUrl;
        this.bigPicUrl = bigPicUrl;
        this.h5Link = h5Link;
    }
}
