/*
 * JCE struct holding display and payment strings, a banner flag and a count, each bound to a fixed
 * tag from 0 to 18. readFrom treats every tag as optional. writeTo emits the same tags, skipping
 * null strings and a zero count. The tag numbers, not the field order, define the wire format
 * shared with any peer, so renumbering a field breaks exchange with it.
 */
package vip.pay;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

final public class VipConfig extends JceStruct {
    public String name = "";
    public String desc = "";
    public String icon = "";
    public String url = "";
    public String tip = "";
    public String btnText = "";
    public String btnIcon = "";
    public String subtitle = "";
    public String footer = "";
    public boolean showBanner = true;
    public String linkUrl = "";
    public String payUrl = "";
    public String token = "";
    public String channel = "";
    public String extra = "";
    public String source = "";
    public int count = 0;
    public String version = "";

    public String remark = "";


    public VipConfig() {
    }

    /**
     * Returns a new default instance, not a copy of this one, so every field starts at its
     * declared value.
     */
    @Override
    public JceStruct newInit() {
        return new VipConfig();
    }

    @Override
    public void readFrom(JceInputStream jceinputstream) {
        this.name = jceinputstream.readString(0, false);
        this.desc = jceinputstream.readString(1, false);
        this.icon = jceinputstream.readString(2, false);
        this.url = jceinputstream.readString(3, false);
        this.tip = jceinputstream.readString(4, false);
        this.btnText = jceinputstream.readString(5, false);
        this.btnIcon = jceinputstream.readString(6, false);
        this.subtitle = jceinputstream.readString(7, false);
        this.footer = jceinputstream.readString(8, false);
        // read is given the field's current value, which it returns when the optional tag is
        // absent. On a new instance, showBanner therefore stays true and count stays 0.
        this.showBanner = jceinputstream.read(this.showBanner, 9, false);
        this.linkUrl = jceinputstream.readString(10, false);
        this.payUrl = jceinputstream.readString(11, false);
        this.token = jceinputstream.readString(12, false);
        this.channel = jceinputstream.readString(13, false);
        this.extra = jceinputstream.readString(14, false);
        this.source = jceinputstream.readString(15, false);
        this.count = jceinputstream.read(this.count, 16, false);
        this.version = jceinputstream.readString(17, false);

        this.remark = jceinputstream.readString(18, false);
    }

    @Override
    public void writeTo(JceOutputStream jceoutputstream) {
        // Null strings are skipped instead of written, which the optional reads allow.
        if (this.name != null) {
            jceoutputstream.write(this.name, 0);
        }
        if (this.desc != null) {
            jceoutputstream.write(this.desc, 1);
        }
        if (this.icon != null) {
            jceoutputstream.write(this.icon, 2);
        }
        if (this.url != null) {
            jceoutputstream.write(this.url, 3);
        }
        if (this.tip != null) {
            jceoutputstream.write(this.tip, 4);
        }
        if (this.btnText != null) {
            jceoutputstream.write(this.btnText, 5);
        }
        if (this.btnIcon != null) {
            jceoutputstream.write(this.btnIcon, 6);
        }
        if (this.subtitle != null) {
            jceoutputstream.write(this.subtitle, 7);
        }
        if (this.footer != null) {
            jceoutputstream.write(this.footer, 8);
        }
        // showBanner is always written, so a false flag is sent explicitly and is not replaced by
        // the true default on read.
        jceoutputstream.write(this.showBanner, 9);
        if (this.linkUrl != null) {
            jceoutputstream.write(this.linkUrl, 10);
        }
        if (this.payUrl != null) {
            jceoutputstream.write(this.payUrl, 11);
        }
        if (this.token != null) {
            jceoutputstream.write(this.token, 12);
        }
        if (this.channel != null) {
            jceoutputstream.write(this.channel, 13);
        }
        if (this.extra != null) {
            jceoutputstream.write(this.extra, 14);
        }
        if (this.source != null) {
            jceoutputstream.write(this.source, 15);
        }
        // A zero count is omitted. A reader starting from a new instance keeps its default of 0,
        // so the value still round-trips.
        if (this.count != 0) {
            jceoutputstream.write(this.count, 16);
        }
        if (this.version != null) {
            jceoutputstream.write(this.version, 17);
        }

        if (this.remark != null) {
            jceoutputstream.write(this.remark, 18);
        }
    }
}
