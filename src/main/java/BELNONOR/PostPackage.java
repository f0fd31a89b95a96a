/*
 * Pairs a PostComm header at tag 0 with a raw byte payload at tag 1. Both are required on decode
 * and are written without null checks.
 */
package BELNONOR;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

public final class PostPackage extends JceStruct
{

    public PostPackage()
    {
        comm = null;
        data = null;
    }

    public void readFrom(JceInputStream jceinputstream)
    {
        // cache_comm and cache_data serve as type samples. They tell the stream to decode a nested
        // PostComm struct and a byte array.
        comm = (PostComm)jceinputstream.read(cache_comm, 0, true);
        data = jceinputstream.read(cache_data, 1, true);
    }

    public void writeTo(JceOutputStream jceoutputstream)
    {
        jceoutputstream.write(comm, 0);
        jceoutputstream.write(data, 1);
    }

    public PostPackage(PostComm postcomm, byte dataValue[])
    {
        comm = null;
        data = null;
        comm = postcomm;
        data = dataValue;
    }

    static PostComm cache_comm;
    static byte cache_data[];
    public PostComm comm;
    public byte data[];

    /**
     * The one-byte sample array marks tag 1 as a byte array for the decoder. Its single 0 is not
     * part of any message.
     */
    static 
    {
        cache_comm = new PostComm();
        cache_data = new byte[1];
        cache_data[0] = 0;
    }
}
