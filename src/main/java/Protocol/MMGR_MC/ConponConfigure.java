/*
 * Holds one coupon configuration record and converts it to and from the JCE tagged binary format
 * through readFrom and writeTo. Each field is bound to a fixed tag number, 0 to 27 in declaration
 * order, and both methods must use the same tag for a field or a peer decodes values into the
 * wrong fields. Tags 0 to 18 are read as required and tags 19 to 27 as optional, so an encoding
 * that stops at tag 18 still decodes. The full constructor fills every field at once when a record
 * is built to send.
 */
package Protocol.MMGR_MC;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

public final class ConponConfigure extends JceStruct {

    public int id = 0;
    public String name = "";
    public int scene_id = 0;
    public int status = 0;
    public String group_id = "";
    public String remark = "";
    public String create_time = "";
    public String update_time = "";
    public String effect_time = "";
    public String lose_effect_time = "";
    public int product = 0;
    public int type = 0;
    public int platforms = 0;
    public String doc_1 = "";
    public String doc_2 = "";
    public String doc_3 = "";
    public String pic_1 = "";
    public String pic_2 = "";
    public String pic_3 = "";
    public String expire_time = "";
    public int discount_on = 0;
    public int amount = 0;
    public int expire_type = 0;
    public int expire_day = 0;
    public String offer_id = "";
    public String doc_4 = "";
    public String doc_5 = "";
    public String doc_6 = "";

    /**
     * Leaves every field at its declared default, zero for numbers and an empty string for text,
     * so a fresh instance has no null fields until readFrom overwrites them.
     */
    public ConponConfigure() {
    }

    /**
     * Reads fields in ascending tag order. A third argument of true marks the tag as required, so
     * a record missing any of tags 0 to 18 is treated as an error by the stream instead of
     * yielding a partly filled object.
     */
    public void readFrom(JceInputStream jceinputstream) {
        id = jceinputstream.read(id, 0, true);
        name = jceinputstream.readString(1, true);
        scene_id = jceinputstream.read(scene_id, 2, true);
        status = jceinputstream.read(status, 3, true);
        group_id = jceinputstream.readString(4, true);
        remark = jceinputstream.readString(5, true);
        create_time = jceinputstream.readString(6, true);
        update_time = jceinputstream.readString(7, true);
        effect_time = jceinputstream.readString(8, true);
        lose_effect_time = jceinputstream.readString(9, true);
        product = jceinputstream.read(product, 10, true);
        type = jceinputstream.read(type, 11, true);
        platforms = jceinputstream.read(platforms, 12, true);
        doc_1 = jceinputstream.readString(13, true);
        doc_2 = jceinputstream.readString(14, true);
        doc_3 = jceinputstream.readString(15, true);
        pic_1 = jceinputstream.readString(16, true);
        pic_2 = jceinputstream.readString(17, true);
        pic_3 = jceinputstream.readString(18, true);
        // From here on the reads are optional. An absent optional string tag can leave its field
        // null, and the null checks in writeTo exist for these fields.
        expire_time = jceinputstream.readString(19, false);
        // For an optional int, the current field value is passed in and comes back unchanged when
        // the tag is missing. A fresh instance therefore keeps 0 for discount_on and the later
        // ints when the sender omits them.
        discount_on = jceinputstream.read(discount_on, 20, false);
        amount = jceinputstream.read(amount, 21, false);
        expire_type = jceinputstream.read(expire_type, 22, false);
        expire_day = jceinputstream.read(expire_day, 23, false);
        offer_id = jceinputstream.readString(24, false);
        doc_4 = jceinputstream.readString(25, false);
        doc_5 = jceinputstream.readString(26, false);
        doc_6 = jceinputstream.readString(27, false);
    }

    /**
     * Writes in the same tag order as readFrom. The ints and the required strings are always
     * written. Only the optional strings are skipped when null, so a record whose optional strings
     * were absent on read is re-encoded without those tags.
     */
    public void writeTo(JceOutputStream jceoutputstream) {
        jceoutputstream.write(id, 0);
        jceoutputstream.write(name, 1);
        jceoutputstream.write(scene_id, 2);
        jceoutputstream.write(status, 3);
        jceoutputstream.write(group_id, 4);
        jceoutputstream.write(remark, 5);
        jceoutputstream.write(create_time, 6);
        jceoutputstream.write(update_time, 7);
        jceoutputstream.write(effect_time, 8);
        jceoutputstream.write(lose_effect_time, 9);
        jceoutputstream.write(product, 10);
        jceoutputstream.write(type, 11);
        jceoutputstream.write(platforms, 12);
        jceoutputstream.write(doc_1, 13);
        jceoutputstream.write(doc_2, 14);
        jceoutputstream.write(doc_3, 15);
        jceoutputstream.write(pic_1, 16);
        jceoutputstream.write(pic_2, 17);
        jceoutputstream.write(pic_3, 18);
        if (expire_time != null) {
            jceoutputstream.write(expire_time, 19);
        }
        // Optional ints are written even when zero, unlike the optional strings, so tags 20 to 23
        // appear in every encoding this method produces.
        jceoutputstream.write(discount_on, 20);
        jceoutputstream.write(amount, 21);
        jceoutputstream.write(expire_type, 22);
        jceoutputstream.write(expire_day, 23);
        if (offer_id != null) {
            jceoutputstream.write(offer_id, 24);
        }
        if (doc_4 != null) {
            jceoutputstream.write(doc_4, 25);
        }
        if (doc_5 != null) {
            jceoutputstream.write(doc_5, 26);
        }
        if (doc_6 != null) {
            jceoutputstream.write(doc_6, 27);
        }
    }

    /**
     * Assigns each of the 28 arguments, in tag order, to the field of the same name without
     * copying or checking them.
     */
    public ConponConfigure(int id, String name, int scene_id, int status, String group_id, String remark, String create_time, String update_time, String effect_time, String lose_effect_time, int product, int type, int platforms, String doc_1, String doc_2, String doc_3, String pic_1, String pic_2, String pic_3, String expire_time, int discount_on, int amount, int expire_type, int expire_day, String offer_id, String doc_4, String doc_5, String doc_6) {
        this.id = id;
        this.name = name;
        this.scene_id = scene_id;
        this.status = status;
        this.group_id = group_id;
        this.remark = remark;
        this.create_time = create_time;
        this.update_time = update_time;
        this.effect_time = effect_time;
        this.lose_effect_time = lose_effect_time;
        this.product = product;
        this.type = type;
        this.platforms = platforms;
        this.doc_1 = doc_1;
        this.doc_2 = doc_2;
        this.doc_3 = doc_3;
        this.pic_1 = pic_1;
        this.pic_2 = pic_2;
        this.pic_3 = pic_3;
        this.expire_time = expire_time;
        this.discount_on = discount_on;
        this.amount = amount;
        this.expire_type = expire_type;
        this.expire_day = expire_day;
        this.offer_id = offer_id;
        this.doc_4 = doc_4;
        this.doc_5 = doc_5;
        this.doc_6 = doc_6;
    }
}
