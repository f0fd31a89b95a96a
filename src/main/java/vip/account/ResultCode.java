/*
 * JCE struct that carries one int result code at tag 0, read as a required field;
 * IntResultCallback casts transport replies to it and forwards the code.
 */
package vip.account;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

public final class ResultCode extends JceStruct
{
    public int code = 0;

    public ResultCode()
    {
    }

    @Override
    public void readFrom(JceInputStream _is)
    {
        this.code = _is.read(this.code, 0, true);
    }

    @Override
    public void writeTo(JceOutputStream _os)
    {
        _os.write(this.code, 0);
    }

    public ResultCode(int code)
    {
        this.code = code;
    }
}
