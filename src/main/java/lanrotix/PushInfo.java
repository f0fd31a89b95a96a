/*
 * Describes one pushed message for the JCE wire format: channel and push id are required, while
 * the payload bytes, app tag, target package name, context bytes and method are optional. readFrom
 * and writeTo use the same numeric tags 0 to 6, so a value written by one instance is read back
 * into the matching field of another.
 */
package lanrotix;

import com.qq.taf.jce.JceStruct;

public final class PushInfo extends JceStruct
{

    public PushInfo()
    {
        channel = 0;
        pushId = 0L;
        data = null;
        appTag = "";
        targetPkgName = "";
        context = null;
        method = 0;
    }

    public com.qq.taf.jce.JceStruct newInit()
    {
        return new PushInfo();
    }

    public void readFrom(com.qq.taf.jce.JceInputStream jceinputstream)
    {
        // Each read is given the field's current value as its default, and the required flag is
        // true only for tags 0 and 1.
        channel = jceinputstream.read(channel, 0, true);
        pushId = jceinputstream.read(pushId, 1, true);
        // The static one-byte array is passed only so that read knows the field is a byte array;
        // the value read replaces it.
        data = jceinputstream.read(cacheData, 2, false);
        appTag = jceinputstream.readString(3, false);
        targetPkgName = jceinputstream.readString(4, false);
        context = jceinputstream.read(cache_context, 5, false);
        method = jceinputstream.read(method, 6, false);
    }

    public void writeTo(com.qq.taf.jce.JceOutputStream jceoutputstream)
    {
        jceoutputstream.write(channel, 0);
        jceoutputstream.write(pushId, 1);
        // Null fields are left out of the stream instead of being written as empty values.
        if(data != null)
            jceoutputstream.write(data, 2);
        if(appTag != null)
            jceoutputstream.write(appTag, 3);
        if(targetPkgName != null)
            jceoutputstream.write(targetPkgName, 4);
        if(context != null)
            jceoutputstream.write(context, 5);
        // A method of 0 is never written, so a reader of this data keeps the 0 that its own
        // constructor set.
        if(method != 0)
            jceoutputstream.write(method, 6);
    }

    public int channel;
    public long pushId;
    public byte data[];
    public String appTag;
    public String targetPkgName;
    public byte context[];
    public int method;
    static byte cacheData[];
    static byte cache_context[];

    /**
     * Runs once, when the class loads, so both template arrays exist before any readFrom call uses
     * them.
     */
    static 
    {
        cacheData = new byte[1];
        cacheData[0] = 0;
        cache_context = new byte[1];
        cache_context[0] = 0;
    }
}
