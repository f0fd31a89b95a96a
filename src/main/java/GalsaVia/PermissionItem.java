/*
 * Pairs two ints, source at tag 0 and action at tag 1, as one JCE struct; TeamMemberInfo decodes
 * lists of it. Both tags are required on read and always written.
 */
package GalsaVia;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

public final class PermissionItem extends JceStruct
{

    public PermissionItem()
    {
    }

    public PermissionItem(int source, int action)
    {
        this.source = source;
        this.action = action;
    }

    @Override
    public void readFrom(JceInputStream jceinputstream)
    {
        // Passing the field itself tells the decoder to read an int at this tag.
        source = jceinputstream.read(source, 0, true);
        action = jceinputstream.read(action, 1, true);
    }

    @Override
    public void writeTo(JceOutputStream jceoutputstream)
    {
        jceoutputstream.write(source, 0);
        jceoutputstream.write(action, 1);
    }

    public int source = 0;
    public int action = 0;
    static int cache_source = 0;
    static int cache_action = 0;

}
