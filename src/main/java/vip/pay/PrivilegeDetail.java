/*
 * Defines a JCE-serialized record for a privilege detail: six strings at tags 0 to 5 and a list of
 * PrivilegeGroup at tag 6. readFrom and writeTo must use the same tag numbers, and both sides
 * treat every field as optional.
 */
package vip.pay;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

import java.util.ArrayList;

public final class PrivilegeDetail extends JceStruct
{
    /**
     * Holds one PrivilegeGroup instance, added in the static block, so the reader knows the
     * element type of tag 6; it is never serialized itself.
     */
    static ArrayList<vip.pay.PrivilegeGroup> cache_sections;
    public java.lang.String id = "";
    public java.lang.String title = "";
    public java.lang.String subtitle = "";
    public java.lang.String icon = "";
    public java.lang.String jumpLink = "";
    public java.lang.String couponLink = "";
    public ArrayList<vip.pay.PrivilegeGroup> sections = null;

    public JceStruct newInit()
    {
        return new PrivilegeDetail();
    }

    public void readFrom(JceInputStream _is)
    {
        this.id = _is.readString(0, false);
        this.title = _is.readString(1, false);
        this.subtitle = _is.readString(2, false);
        this.icon = _is.readString(3, false);
        this.jumpLink = _is.readString(4, false);
        this.couponLink = _is.readString(5, false);
        this.sections = ((ArrayList<vip.pay.PrivilegeGroup>)_is.read(cache_sections, 6, false));
    }

    /**
     * Null fields are left out of the stream rather than written, so a reader sees those tags as
     * absent.
     */
    public void writeTo(JceOutputStream _os)
    {
        if (this.id != null) {
            _os.write(this.id, 0);
        }
        if (this.title != null) {
            _os.write(this.title, 1);
        }
        if (this.subtitle != null) {
            _os.write(this.subtitle, 2);
        }
        if (this.icon != null) {
            _os.write(this.icon, 3);
        }
        if (this.jumpLink != null) {
            _os.write(this.jumpLink, 4);
        }
        if (this.couponLink != null) {
            _os.write(this.couponLink, 5);
        }
        if (this.sections != null) {
            _os.write(this.sections, 6);
        }
    }

	static {
        cache_sections = new ArrayList<>();
        PrivilegeGroup prototype = new PrivilegeGroup();
        cache_sections.add(prototype);
    }
}
