/*
 * Carries a patch URL, checksum and size in JCE form under tags 0 to 2, all optional on decode, so
 * a stream holding only some of them still reads. writeTo skips either string when it is null. The
 * fields, types and tags match Patch, but this class has no Parcel support.
 */
package BELNONOR;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

public final class PatchInfo extends JceStruct
{

    public PatchInfo()
    {
        url = "";
        checksum = "";
        size = 0;
    }

    public void readFrom(JceInputStream jceinputstream)
    {
        url = jceinputstream.readString(0, false);
        checksum = jceinputstream.readString(1, false);
        size = jceinputstream.read(size, 2, false);
    }

    public void writeTo(JceOutputStream jceoutputstream)
    {
        if(url != null)
            jceoutputstream.write(url, 0);
        if(checksum != null)
            jceoutputstream.write(checksum, 1);
        jceoutputstream.write(size, 2);
    }

    public PatchInfo(String urlValue, String checksumValue, int sizeValue)
    {
        url = "";
        checksum = "";
        size = 0;
        url = urlValue;
        checksum = checksumValue;
        size = sizeValue;
    }

    public String url;
    public String checksum;
    public int size;
}
