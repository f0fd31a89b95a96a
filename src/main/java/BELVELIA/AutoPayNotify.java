/*
 * Holds six text fields of an automatic payment notice as optional JCE tags 0 to 5: title,
 * description, a name, pay time, amount and note. The class is not final, unlike the other structs
 * here. Its fields have no initializers, so a default-constructed instance holds null in each.
 */
package BELVELIA;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

public class AutoPayNotify extends JceStruct {

    public AutoPayNotify() {
    }

    public AutoPayNotify(String title, String desc, String autoPayName, String payTime, String money, String note) {
        this.title = title;
        this.desc = desc;
        this.autoPayName = autoPayName;
        this.payTime = payTime;
        this.money = money;
        this.note = note;
    }

    public String title;

    public String desc;

    public String autoPayName;

    public String payTime;

    public String money;

    public String note;

    @Override
    public void readFrom(JceInputStream paramJceInputStream) {
        this.title = paramJceInputStream.read(title, 0, false);
        this.desc = paramJceInputStream.read(desc, 1, false);
        this.autoPayName = paramJceInputStream.read(autoPayName, 2, false);
        this.payTime = paramJceInputStream.read(payTime, 3, false);
        this.money = paramJceInputStream.read(money, 4, false);
        this.note = paramJceInputStream.read(note, 5, false);
    }

    @Override
    public void writeTo(JceOutputStream paramJceOutputStream) {
        paramJceOutputStream.write(this.title, 0);
        paramJceOutputStream.write(this.desc, 1);
        paramJceOutputStream.write(this.autoPayName, 2);
        paramJceOutputStream.write(this.payTime, 3);
        paramJceOutputStream.write(this.money, 4);
        paramJceOutputStream.write(this.note, 5);
    }
}
