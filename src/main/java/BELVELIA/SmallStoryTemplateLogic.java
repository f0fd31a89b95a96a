/*
 * Describes a story template rule: a story ID, lists of template IDs and story names, a template
 * style, include and exclude tag lists, and a list of best photo numbers, encoded as JCE tags 0 to
 * 6. SmallStoryLogicList holds lists of these. Every field is required on read, and each list's
 * element type comes from a one-element static template.
 */
package BELVELIA;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

import java.util.ArrayList;

public final class SmallStoryTemplateLogic extends JceStruct
{

    public SmallStoryTemplateLogic()
    {
        storyId = "";
        templateId = null;
        storyName = null;
        templateStyle = 0;
        includeTag = null;
        excludeTag = null;
        bestPhotoNum = null;
    }

    public void readFrom(JceInputStream jceinputstream)
    {
        // Tags 0 to 6 are all required, so an entry lacking, for example, excludeTag at tag 5
        // fails to decode instead of defaulting to null.
        storyId = jceinputstream.readString(0, true);
        templateId = (ArrayList)jceinputstream.read(cache_templateId, 1, true);
        storyName = (ArrayList)jceinputstream.read(cache_storyName, 2, true);
        templateStyle = jceinputstream.read(templateStyle, 3, true);
        includeTag = (ArrayList)jceinputstream.read(cache_includeTag, 4, true);
        excludeTag = (ArrayList)jceinputstream.read(cache_excludeTag, 5, true);
        bestPhotoNum = (ArrayList)jceinputstream.read(cache_bestPhotoNum, 6, true);
    }

    public void writeTo(JceOutputStream jceoutputstream)
    {
        // Tag numbers here must match readFrom one for one.
        jceoutputstream.write(storyId, 0);
        jceoutputstream.write(templateId, 1);
        jceoutputstream.write(storyName, 2);
        jceoutputstream.write(templateStyle, 3);
        jceoutputstream.write(includeTag, 4);
        jceoutputstream.write(excludeTag, 5);
        jceoutputstream.write(bestPhotoNum, 6);
    }

    public SmallStoryTemplateLogic(String storyId, ArrayList<String> templateId, ArrayList<String> storyName, int templateStyle, ArrayList<Integer> includeTag, ArrayList<Integer> excludeTag, ArrayList<Integer> bestPhotoNum)
    {
        // Defaults are set and then overwritten, so the fields hold the caller's own list
        // instances rather than copies.
        this.storyId = "";
        this.templateId = null;
        this.storyName = null;
        this.templateStyle = 0;
        this.includeTag = null;
        this.excludeTag = null;
        this.bestPhotoNum = null;
        this.storyId = storyId;
        this.templateId = templateId;
        this.storyName = storyName;
        this.templateStyle = templateStyle;
        this.includeTag = includeTag;
        this.excludeTag = excludeTag;
        this.bestPhotoNum = bestPhotoNum;
    }

    public String storyId;
    public ArrayList<String> templateId;
    public ArrayList<String> storyName;
    public int templateStyle;
    public ArrayList<Integer> includeTag;
    public ArrayList<Integer> excludeTag;
    public ArrayList<Integer> bestPhotoNum;
    static ArrayList<String> cache_templateId;
    static ArrayList<String> cache_storyName;
    static int cache_templateStyle;
    static ArrayList<Integer> cache_includeTag;
    static ArrayList<Integer> cache_excludeTag;
    static ArrayList<Integer> cache_bestPhotoNum;

    static 
    {
        // Each template list holds one placeholder element, an empty string for the String lists
        // and 0 for the Integer lists, so the decoder knows which element type to read.
        cache_templateId = new ArrayList<>();
        cache_templateId.add("");
        cache_storyName = new ArrayList<>();
        cache_storyName.add("");
        cache_templateStyle = 0;
        cache_includeTag = new ArrayList<>();
        cache_includeTag.add(Integer.valueOf(0));
        cache_excludeTag = new ArrayList<>();
        cache_excludeTag.add(Integer.valueOf(0));
        cache_bestPhotoNum = new ArrayList<>();
        cache_bestPhotoNum.add(Integer.valueOf(0));
    }
}
