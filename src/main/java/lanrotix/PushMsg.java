/*
 * Carries one optional string payload at JCE tag 0 and serves as the decode template for
 * device-info pushes.
 */
package lanrotix;

import com.qq.taf.jce.JceStruct;

public final class PushMsg extends JceStruct
{

    public PushMsg()
    {
        payload = "";
    }

    public com.qq.taf.jce.JceStruct newInit()
    {
        return new PushMsg();
    }

    public void readFrom(com.qq.taf.jce.JceInputStream jceinputstream)
    {
        // When tag 0 is absent, the payload becomes whatever readString returns for a missing
        // optional field.
        payload = jceinputstream.readString(0, false);
    }

    public void writeTo(com.qq.taf.jce.JceOutputStream jceoutputstream)
    {
        if(payload != null)
            jceoutputstream.write(payload, 0);
    }

    public String payload;
}
