/*
 * Postal address made of eight string tags ordered from country down to street number: tags 0 to 3
 * are required on read, and tags 4 to 7 are optional.
 */
package BELNONOR;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

public final class AddressStruct extends JceStruct {

    public String country = "";
    public String province = "";
    public String city = "";
    public String district = "";
    public String town = "";
    public String village = "";
    public String street = "";
    public String streetNo = "";

    public AddressStruct() {
    }

    public void readFrom(JceInputStream jceInputStream) {
        // Because tags 0 to 3 are required, the decode fails when any of country, province, city
        // or district is missing from the stream.
        this.country = jceInputStream.readString(0, true);
        this.province = jceInputStream.readString(1, true);
        this.city = jceInputStream.readString(2, true);
        this.district = jceInputStream.readString(3, true);
        // readString takes no fallback argument, so each optional field is overwritten by its
        // return value even when its tag is absent, and earlier contents are not kept.
        this.town = jceInputStream.readString(4, false);
        this.village = jceInputStream.readString(5, false);
        this.street = jceInputStream.readString(6, false);
        this.streetNo = jceInputStream.readString(7, false);
    }

    public void writeTo(JceOutputStream jceOutputStream) {
        jceOutputStream.write(this.country, 0);
        jceOutputStream.write(this.province, 1);
        jceOutputStream.write(this.city, 2);
        jceOutputStream.write(this.district, 3);
        // Only the optional tags are guarded by null checks; country, province, city and district
        // are written unconditionally.
        if (this.town != null) {
            jceOutputStream.write(this.town, 4);
        }
        if (this.village != null) {
            jceOutputStream.write(this.village, 5);
        }
        if (this.street != null) {
            jceOutputStream.write(this.street, 6);
        }
        if (this.streetNo != null) {
            jceOutputStream.write(this.streetNo, 7);
        }
    }

    public AddressStruct(String country, String province, String city, String district, String town, String village, String street, String streetNo) {
        this.country = country;
        this.province = province;
        this.city = city;
        this.district = district;
        this.town = town;
        this.village = village;
        this.street = street;
        this.streetNo = streetNo;
    }
}
