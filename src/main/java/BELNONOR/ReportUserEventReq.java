/*
 * Request struct reporting a batch of events for one user id, with a required string at tag 0 and
 * an optional list of EventTuple at tag 1. writeTo leaves out tag 1 when the list is null. The
 * static initializer builds cache_vecEventTuple with one EventTuple so the reader can tell the
 * type of the list's elements.
 */
package BELNONOR;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

import java.util.ArrayList;

public final class ReportUserEventReq extends JceStruct
{
    public String UIN;
    public ArrayList<EventTuple> vecEventTuple;
    static ArrayList<EventTuple> cache_vecEventTuple;
    
    public void readFrom(final JceInputStream inputStream) {
        this.UIN = inputStream.readString(0, true);
        this.vecEventTuple = (ArrayList<EventTuple>)inputStream.read((Object)ReportUserEventReq.cache_vecEventTuple, 1, false);
    }
    
    public void writeTo(final JceOutputStream jceOutputStream) {
        jceOutputStream.write(this.UIN, 0);
        if (this.vecEventTuple != null) {
            jceOutputStream.write(this.vecEventTuple, 1);
        }
    }
    
    public ReportUserEventReq() {
        this.UIN = "";
        // vecEventTuple starts null, so a default-built request writes only tag 0.
        this.vecEventTuple = null;
    }
    
    public ReportUserEventReq(final String uin, final ArrayList<EventTuple> vecEventTuple) {
        this.UIN = uin;
        this.vecEventTuple = vecEventTuple;
    }
    
    static {
        ReportUserEventReq.cache_vecEventTuple = new ArrayList<EventTuple>();
        final EventTuple elem = new EventTuple();
        ReportUserEventReq.cache_vecEventTuple.add(elem);
    }
}
