/*
 * Wraps a list of SmallStoryTemplateLogic entries under a single required JCE tag 0. The
 * one-element static list tells the decoder which element type to build.
 */
package BELVELIA;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

import java.util.ArrayList;

public final class SmallStoryLogicList extends JceStruct
{

    public SmallStoryLogicList()
    {
        templateLogicList = null;
    }

    public void readFrom(JceInputStream jceinputstream)
    {
        // A stream without tag 0 makes the read fail rather than leaving the list null.
        templateLogicList = (ArrayList)jceinputstream.read(cache_templateLogicList, 0, true);
    }

    public void writeTo(JceOutputStream jceoutputstream)
    {
        jceoutputstream.write(templateLogicList, 0);
    }

    public SmallStoryLogicList(ArrayList<SmallStoryTemplateLogic> templateLogicList)
    {
        this.templateLogicList = null;
        // Stores the given list reference, including null.
        this.templateLogicList = templateLogicList;
    }

    public ArrayList<SmallStoryTemplateLogic> templateLogicList;
    static ArrayList<SmallStoryTemplateLogic> cache_templateLogicList;

    static 
    {
        cache_templateLogicList = new ArrayList<>();
        cache_templateLogicList.add(new SmallStoryTemplateLogic());
    }
}
