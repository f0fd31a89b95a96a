package lanrotix;

import com.qq.taf.jce.JceStruct;

/**
 * Response body for command 3400: the server's return code under tag 0.
 */
public final class DeviceInfoRsp extends JceStruct
{

    public DeviceInfoRsp()
    {
        retCode = 0;
    }

    public com.qq.taf.jce.JceStruct newInit()
    {
        return new DeviceInfoRsp();
    }

    public void readFrom(com.qq.taf.jce.JceInputStream jceinputstream)
    {
        retCode = jceinputstream.read(retCode, 0, false);
    }

    public void writeTo(com.qq.taf.jce.JceOutputStream jceoutputstream)
    {
        if(retCode != 0)
            jceoutputstream.write(retCode, 0);
    }

    public int retCode;
}
