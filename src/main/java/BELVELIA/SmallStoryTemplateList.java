/*
 * Holds a list of PGSpliceMakerTemplate entries under the single required JCE tag 0, with a
 * one-element static list as the decoder's element template.
 */
package BELVELIA;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

import java.util.ArrayList;

public final class SmallStoryTemplateList extends JceStruct
{

    public SmallStoryTemplateList()
    {
        templateList = null;
    }

    public void readFrom(JceInputStream jceinputstream)
    {
        // Decoding fails when tag 0 is absent; otherwise the field takes the decoded list.
        templateList = (ArrayList)jceinputstream.read(cache_templateList, 0, true);
    }

    public void writeTo(JceOutputStream jceoutputstream)
    {
        jceoutputstream.write(templateList, 0);
    }

    public SmallStoryTemplateList(ArrayList<PGSpliceMakerTemplate> templateList)
    {
        this.templateList = null;
        this.templateList = templateList;
    }

    public ArrayList<PGSpliceMakerTemplate> templateList;
    static ArrayList<PGSpliceMakerTemplate> cache_templateList;

    static 
    {
        // Seeds cache_templateList with one default template so the element type is known.
        cache_templateList = new ArrayList<>();
        cache_templateList.add(new PGSpliceMakerTemplate());
    }
}
