package lanrotix;

import com.qq.taf.jce.JceStruct;

/**
 * Request body for command 3400 (PushLeagueReporter.sendDeviceInfo): package name, device flag
 * and report type under tags 0 to 2.
 */
public final class DeviceInfoReq extends JceStruct
{

    public DeviceInfoReq()
    {
        packageName = "";
        deviceFlag = 0;
        type = 0;
    }

    public com.qq.taf.jce.JceStruct newInit()
    {
        return new DeviceInfoReq();
    }

    public void readFrom(com.qq.taf.jce.JceInputStream jceinputstream)
    {
        packageName = jceinputstream.readString(0, false);
        deviceFlag = jceinputstream.read(deviceFlag, 1, false);
        type = jceinputstream.read(type, 2, false);
    }

    public void writeTo(com.qq.taf.jce.JceOutputStream jceoutputstream)
    {
        if(packageName != null)
            jceoutputstream.write(packageName, 0);
        jceoutputstream.write(deviceFlag, 1);
        jceoutputstream.write(type, 2);
    }

    public String packageName;
    public int deviceFlag;
    public int type;
}
