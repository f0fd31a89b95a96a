/*
 * Jce-serializable item for one event: a name, string keys and float values at tags 0, 1 and 2.
 * writeTo leaves out null fields, and readFrom reads every field as optional.
 */
package prinoren;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

import java.util.ArrayList;

public final class ReportItem extends JceStruct
{
    /**
     * Prototype lists whose single element tells JceInputStream.read the element type of tags 1
     * and 2.
     */
    static ArrayList<String> DEFAULT_KEYS;
    static ArrayList<Float> DEFAULT_VALUES;

    public String name;
    public ArrayList<String> keys;
    public ArrayList<Float> values;

    static
    {
        DEFAULT_KEYS = new ArrayList<>();
        DEFAULT_KEYS.add("");

        DEFAULT_VALUES = new ArrayList<>();
        DEFAULT_VALUES.add(0F);
    }

    /**
     * An empty name and null lists, so writeTo emits only tag 0 until keys or values are set.
     */
    public ReportItem()
    {
        name = "";
        keys = null;
        values = null;
    }

    @Override
    public JceStruct newInit()
    {
        return new ReportItem();
    }

    @Override
    public void readFrom(JceInputStream jceInputStream)
    {
        name = jceInputStream.readString(0, false);
        keys = (ArrayList<String>) jceInputStream.read(DEFAULT_KEYS, 1, false);
        values = (ArrayList<Float>) jceInputStream.read(DEFAULT_VALUES, 2, false);
    }

    @Override
    public void writeTo(JceOutputStream jceOutputStream)
    {
        String s = this.name;
        if (s != null)
        {
            jceOutputStream.write(s, 0);
        }
        ArrayList<String> arraylist = this.keys;
        if (arraylist != null)
        {
            jceOutputStream.write(arraylist, 1);
        }
        ArrayList<Float> arraylist1 = this.values;
        if (arraylist1 != null)
        {
            jceOutputStream.write(arraylist1, 2);
        }
    }
}
