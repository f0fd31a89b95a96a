/*
 * Describes the status of one push in the JCE wire format, using tags 0 to 6. Only the push id is
 * required. Zero numbers and null references are left out when writing, so a reader keeps its own
 * defaults for them.
 */
package lanrotix;

import com.qq.taf.jce.JceStruct;

public final class ReportInfo extends JceStruct
{

    public ReportInfo()
    {
        pushId = 0L;
        status = 0;
        reportType = 0;
        sceneType = 0;
        time = 0L;
        sourceTag = "";
        context = null;
    }

    public com.qq.taf.jce.JceStruct newInit()
    {
        return new ReportInfo();
    }

    public void readFrom(com.qq.taf.jce.JceInputStream jceinputstream)
    {
        // A stream without tag 0 fails as a required field; the other six tags are optional.
        pushId = jceinputstream.read(pushId, 0, true);
        status = jceinputstream.read(status, 1, false);
        reportType = jceinputstream.read(reportType, 2, false);
        sceneType = jceinputstream.read(sceneType, 3, false);
        time = jceinputstream.read(time, 4, false);
        sourceTag = jceinputstream.readString(5, false);
        // The one-byte static array only tells read to expect bytes at tag 6.
        context = jceinputstream.read(cache_context, 6, false);
    }

    public void writeTo(com.qq.taf.jce.JceOutputStream jceoutputstream)
    {
        jceoutputstream.write(pushId, 0);
        // A status of 0 is never written, so a reader ends up with its constructor value of 0 all
        // the same.
        if(status != 0)
            jceoutputstream.write(status, 1);
        if(reportType != 0)
            jceoutputstream.write(reportType, 2);
        if(sceneType != 0)
            jceoutputstream.write(sceneType, 3);
        if(time != 0L)
            jceoutputstream.write(time, 4);
        if(sourceTag != null)
            jceoutputstream.write(sourceTag, 5);
        // The push id is always written; context goes out only when it is not null.
        if(context != null)
            jceoutputstream.write(context, 6);
    }

    public long pushId;
    public int status;
    public int reportType;
    public int sceneType;
    public long time;
    public String sourceTag;
    public byte context[];
    static byte cache_context[];

    static 
    {
        cache_context = new byte[1];
        cache_context[0] = 0;
    }
}
