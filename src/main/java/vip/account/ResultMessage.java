/*
 * JCE struct that pairs an int code at tag 0 with a message string at tag 1; ResultCallback reads
 * both from transport replies and hands them to a StatusCallback.
 */
package vip.account;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

public final class ResultMessage extends JceStruct
{
    public int code = 0;
    public String message = "";

    public ResultMessage()
    {
    }

    @Override
    public void readFrom(JceInputStream _is)
    {
        this.code = _is.read(this.code, 0, true);
        // Both tags are read with the required flag set, unlike the optional string in TextValue.
        this.message = _is.readString(1, true);
    }

    @Override
    public void writeTo(JceOutputStream _os)
    {
        _os.write(this.code, 0);
        _os.write(this.message, 1);
    }

    public ResultMessage(int code, String message)
    {
        this.code = code;
        this.message = message;
    }
}
