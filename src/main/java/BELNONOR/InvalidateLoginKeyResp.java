/*
 * A response holding one int retCode under tag 0. writeTo always emits it, while readFrom treats
 * it as optional.
 */
package BELNONOR;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

public final class InvalidateLoginKeyResp extends JceStruct
{

    public InvalidateLoginKeyResp()
    {
        retCode = 0;
    }

    public void readFrom(JceInputStream jceinputstream)
    {
        // If tag 0 is absent, retCode keeps its current value, which is 0 after the no-argument
        // constructor.
        retCode = jceinputstream.read(retCode, 0, false);
    }

    public void writeTo(JceOutputStream jceoutputstream)
    {
        jceoutputstream.write(retCode, 0);
    }

    public InvalidateLoginKeyResp(int retCode)
    {
        this.retCode = 0;
        this.retCode = retCode;
    }

    public int retCode;
    static int cache_retCode;
}
