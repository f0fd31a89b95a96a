/*
 * A JCE struct describing one privilege. type, uin and name at tags 0 to 2 are read as required;
 * the URLs, level, count and seven text fields at tags 3 to 13 are optional. readFrom and writeTo
 * use the same tag numbers, so a tag must change in both. writeTo always emits the ints, uin and
 * name, and leaves out any other string that is null.
 */
package vip.pay;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

/**
 * 特权信息
 */
public final class PrivilegeInfo extends JceStruct {
    static int tagOne = 0;

    public int type = 0;

    public long uin = 0L;

    public String name = "";

    public String logoUrl = "";

    public String jumpUrl = "";

    public int level = 0;

    public int count = 0;

    public String text1 = "";

    public String text2 = "";

    public String text3 = "";

    public String text4 = "";

    public String text5 = "";

    public String text6 = "";

    public String text7 = "";

    public PrivilegeInfo() {
    }

    /**
     * Assigns every field in tag order; strings are stored as passed, and a null one other than
     * name is simply omitted by writeTo.
     */
    public PrivilegeInfo(int type, long uin, String name, String logoUrl, String jumpUrl, int level, int count, String text1, String text2, String text3, String text4, String text5, String text6, String text7) {
        this.type = type;
        this.uin = uin;
        this.name = name;
        this.logoUrl = logoUrl;
        this.jumpUrl = jumpUrl;
        this.level = level;
        this.count = count;
        this.text1 = text1;
        this.text2 = text2;
        this.text3 = text3;
        this.text4 = text4;
        this.text5 = text5;
        this.text6 = text6;
        this.text7 = text7;
    }

    public void readFrom(JceInputStream jceInputStream) {
        this.type = jceInputStream.read(this.type, 0, true);
        this.uin = jceInputStream.read(this.uin, 1, true);
        this.name = jceInputStream.readString(2, true);
        this.logoUrl = jceInputStream.readString(3, false);
        this.jumpUrl = jceInputStream.readString(4, false);
        this.level = jceInputStream.read(this.level, 5, false);
        this.count = jceInputStream.read(this.count, 6, false);
        this.text1 = jceInputStream.readString(7, false);
        this.text2 = jceInputStream.readString(8, false);
        this.text3 = jceInputStream.readString(9, false);
        this.text4 = jceInputStream.readString(10, false);
        this.text5 = jceInputStream.readString(11, false);
        this.text6 = jceInputStream.readString(12, false);
        this.text7 = jceInputStream.readString(13, false);
    }

    public void writeTo(JceOutputStream jceOutputStream) {
        jceOutputStream.write(this.type, 0);
        jceOutputStream.write(this.uin, 1);
        // name has no null check, unlike the optional strings, in line with its required tag 2 on
        // read.
        jceOutputStream.write(this.name, 2);
        // Optional strings are written only when non-null, so a null field leaves its tag absent
        // from the output.
        if (null != this.logoUrl) {
            jceOutputStream.write(this.logoUrl, 3);
        }
        if (null != this.jumpUrl) {
            jceOutputStream.write(this.jumpUrl, 4);
        }
        // level and count are primitives, so they are written every time, even when 0.
        jceOutputStream.write(this.level, 5);
        jceOutputStream.write(this.count, 6);
        if (null != this.text1) {
            jceOutputStream.write(this.text1, 7);
        }
        if (null != this.text2) {
            jceOutputStream.write(this.text2, 8);
        }
        if (null != this.text3) {
            jceOutputStream.write(this.text3, 9);
        }
        if (null != this.text4) {
            jceOutputStream.write(this.text4, 10);
        }
        if (null != this.text5) {
            jceOutputStream.write(this.text5, 11);
        }
        if (null != this.text6) {
            jceOutputStream.write(this.text6, 12);
        }
        if (null != this.text7) {
            jceOutputStream.write(this.text7, 13);
        }
    }

    static int tagTwo;
    static int tagThree;
}
