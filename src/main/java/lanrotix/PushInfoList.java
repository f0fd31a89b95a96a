/*
 * Wraps a list of PushInfo records as the single optional JCE field at tag 0; a null list is
 * simply not written.
 */
package lanrotix;

import com.qq.taf.jce.JceStruct;

import java.util.ArrayList;

public final class PushInfoList extends JceStruct
{

    public PushInfoList()
    {
        pushInfos = null;
    }

    public com.qq.taf.jce.JceStruct newInit()
    {
        return new PushInfoList();
    }

    public void readFrom(com.qq.taf.jce.JceInputStream jceinputstream)
    {
        // The element type comes from the one-element template list built in the static block.
        pushInfos = (ArrayList)jceinputstream.read(schemaList, 0, false);
    }

    public void writeTo(com.qq.taf.jce.JceOutputStream jceoutputstream)
    {
        if(pushInfos != null)
            jceoutputstream.write(pushInfos, 0);
    }

    static ArrayList<PushInfo> schemaList;
    public ArrayList<PushInfo> pushInfos;

    /**
     * Holds one default PushInfo so that reading the list knows what type its elements are; this
     * list is never sent as data.
     */
    static 
    {
        schemaList = new ArrayList<PushInfo>();
        PushInfo pushinfo = new PushInfo();
        schemaList.add(pushinfo);
    }
}
