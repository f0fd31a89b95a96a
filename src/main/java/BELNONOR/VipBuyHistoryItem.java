/*
 * Models a record of three strings, date, productName and days, as a JCE struct, with readFrom and
 * writeTo sharing tags 0 to 2 and treating all three as required. Beyond serialization it offers a
 * shallow clone, labelled and compact text dumps through JceDisplayer, field-wise equality, and
 * getters and setters for each field.
 */
package BELNONOR;

import com.qq.taf.jce.JceDisplayer;
import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;
import com.qq.taf.jce.JceUtil;

public final class VipBuyHistoryItem extends JceStruct implements Cloneable {
    /**
     * 购买日期
     */
    public String date = "";

    /**
     * 购买的套餐名称
     */
    public String productName = "";

    /**
     * 购买天数
     */
    public String days = "";

    public VipBuyHistoryItem() {
    }

    @Override
    public Object clone() {
        // super.clone makes a shallow field copy, so the String fields end up shared with the
        // original. Because the class implements Cloneable, the catch is not expected to run, and
        // copy would stay null only if it did.
        Object copy = null;
        try {
            copy = super.clone();
        } catch (CloneNotSupportedException ex) {
        }

        return copy;
    }

    @Override
    public void display(StringBuilder sb, int level) {
        // Each field is printed labelled with its name, in declaration order, at the given indent
        // level.
        JceDisplayer _os = new JceDisplayer(sb, level);
        _os.display(this.date, "date");
        _os.display(this.productName, "productName");
        _os.display(this.days, "days");
    }

    @Override
    public void displaySimple(StringBuilder sb, int level) {
        JceDisplayer _os = new JceDisplayer(sb, level);
        // The boolean marks whether a separator follows the value, so only the last field, days,
        // passes false.
        _os.displaySimple(this.date, true);
        _os.displaySimple(this.productName, true);
        _os.displaySimple(this.days, false);
    }

    @Override
    public boolean equals(Object other) {
        // instanceof also rejects null, so equals(null) returns false before any cast is
        // attempted.
        if (!(other instanceof VipBuyHistoryItem)) {
            return false;
        }

        VipBuyHistoryItem other_ = (VipBuyHistoryItem) other;
        // Each pair of strings is compared with JceUtil.equals, and all three pairs must match for
        // the result to be true.
        return JceUtil.equals(this.date, other_.date) && JceUtil.equals(this.productName, other_.productName) && JceUtil.equals(this.days, other_.days);
    }

    public String getDate() {
        return this.date;
    }

    public String getDays() {
        return this.days;
    }

    public String getProductName() {
        return this.productName;
    }

    @Override
    public int hashCode() {
        try {
            throw new Exception("Need define key first!");
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        return 0;
    }

    @Override
    public void readFrom(JceInputStream _is) {
        this.date = _is.readString(0, true);
        this.productName = _is.readString(1, true);
        this.days = _is.readString(2, true);
    }

    public void setDate(String date) {
        this.date = date;
    }

    public void setDays(String days) {
        this.days = days;
    }

    public void setProductName(String productName) {
        this.productName = productName;
    }

    @Override
    public void writeTo(JceOutputStream _os) {
        _os.write(this.date, 0);
        _os.write(this.productName, 1);
        _os.write(this.days, 2);
    }

    public VipBuyHistoryItem(String date, String productName, String days) {
        this.date = date;
        this.productName = productName;
        this.days = days;
    }

    public String className() {
        return "BELNONOR.VipBuyHistoryItem";
    }

    public String fullClassName() {
        return "BELNONOR.VipBuyHistoryItem";
    }
}
