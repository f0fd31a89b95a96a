/*
 * JCE struct that wraps one optional string at tag 0; VipServiceItem embeds it as its extra field,
 * and VipQueryService copies value into SVipInfo.info.
 */
package vip.account;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

public final class TextValue extends JceStruct
{
    public String value = "";

    public TextValue()
    {
    }

    @Override
    public void readFrom(JceInputStream _is)
    {
        this.value = _is.readString(0, false);
    }

    @Override
    public void writeTo(JceOutputStream _os)
    {
        // A null value writes no tag at all, which matches the optional read.
        if (this.value != null)
            _os.write(this.value, 0);
    }

    public TextValue(String value)
    {
        this.value = value;
    }
}
