/*
 * Uses the same layout as PostPackage, except that the tag 1 payload is a string instead of bytes.
 * Both the PostComm header at tag 0 and the string at tag 1 are required on decode.
 */
package BELNONOR;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

public final class PostPackageJson extends JceStruct
{

    public PostPackageJson()
    {
        comm = null;
        data = "";
    }

    public void readFrom(JceInputStream jceinputstream)
    {
        // The nested header is decoded using the cache_comm sample, which the static block sets up
        // once, and the result replaces whatever comm held before.
        comm = (PostComm)jceinputstream.read(cache_comm, 0, true);
        data = jceinputstream.readString(1, true);
    }

    public void writeTo(JceOutputStream jceoutputstream)
    {
        jceoutputstream.write(comm, 0);
        jceoutputstream.write(data, 1);
    }

    public PostPackageJson(PostComm postcomm, String dataValue)
    {
        comm = null;
        data = "";
        comm = postcomm;
        data = dataValue;
    }

    static PostComm cache_comm;
    public PostComm comm;
    public String data;

    static 
    {
        cache_comm = new PostComm();
    }
}
