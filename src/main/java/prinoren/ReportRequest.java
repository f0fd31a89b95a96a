/*
 * Jce request that carries one upload's list of ReportItems at tag 0; a null list is left out when
 * writing.
 */
package prinoren;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

import java.util.ArrayList;

public final class ReportRequest extends JceStruct
{
    /**
     * Holds one default ReportItem so the reader knows the list's element type.
     */
    static ArrayList<ReportItem> DEFAULT_LOGS;

    public ArrayList<ReportItem> logs;

    static
    {
        DEFAULT_LOGS = new ArrayList<>();
        ReportItem item = new ReportItem();
        DEFAULT_LOGS.add(item);
    }

    public ReportRequest()
    {
        logs = null;
    }

    @Override
    public JceStruct newInit()
    {
        return new ReportRequest();
    }

    @Override
    public void readFrom(JceInputStream jceInputStream)
    {
        logs = (ArrayList<ReportItem>) jceInputStream.read(DEFAULT_LOGS, 0, false);
    }

    @Override
    public void writeTo(JceOutputStream jceOutputStream)
    {
        ArrayList<ReportItem> arraylist = logs;
        if (arraylist != null)
        {
            jceOutputStream.write(arraylist, 0);
        }
    }

}
