/*
 * Has the same three int fields and required tags 1 to 3 as ProductVer, but no Parcel support.
 * Values are stored as given with no range check, and an instance built with no arguments encodes
 * as 0, 0, 0.
 */
package BELNONOR;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

public final class ProductVersion extends JceStruct
{

    public ProductVersion()
    {
        pversion = 0;
        cversion = 0;
        hotfix = 0;
    }

    public void readFrom(JceInputStream jceinputstream)
    {
        pversion = jceinputstream.read(pversion, 1, true);
        cversion = jceinputstream.read(cversion, 2, true);
        hotfix = jceinputstream.read(hotfix, 3, true);
    }

    public void writeTo(JceOutputStream jceoutputstream)
    {
        jceoutputstream.write(pversion, 1);
        jceoutputstream.write(cversion, 2);
        jceoutputstream.write(hotfix, 3);
    }

    public ProductVersion(int pversionValue, int cversionValue, int hotfixValue)
    {
        pversion = 0;
        cversion = 0;
        hotfix = 0;
        pversion = pversionValue;
        cversion = cversionValue;
        hotfix = hotfixValue;
    }

    public int pversion;
    public int cversion;
    public int hotfix;
}
