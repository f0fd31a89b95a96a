/*
 * Defines a JCE-serialized item with a name, a URL and two long counters at tags 0 to 3.
 */
package vip.pay;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

public final class VipItemInfo extends JceStruct
{
    public java.lang.String name = "";
    public java.lang.String url = "";
    public long count = 0;
    public long amount = 0;

    public JceStruct newInit()
    {
        return new VipItemInfo();
    }

    public void readFrom(JceInputStream _is)
    {
        this.name = _is.readString(0, false);
        this.url = _is.readString(1, false);
        // The current field value is passed as the default, so an absent tag leaves count or
        // amount as it was, which is 0 for a new instance.
        this.count = _is.read(this.count, 2, false);
        this.amount = _is.read(this.amount, 3, false);
    }

    public void writeTo(JceOutputStream _os)
    {
        if (this.name != null) {
            _os.write(this.name, 0);
        }
        if (this.url != null) {
            _os.write(this.url, 1);
        }
        // Zero counters are not written; a reader then falls back to its own default.
        if (this.count != 0) {
            _os.write(this.count, 2);
        }
        if (this.amount != 0) {
            _os.write(this.amount, 3);
        }
    }
}
