/*
 * Reply struct with a return code, a position and an optional list of Template entries, under JCE
 * tags 0, 1 and 2.
 */
package BELNONOR;

import BrariTia.Template;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

import java.util.ArrayList;

public final class GetAuthorTemplateResp extends JceStruct {

    static ArrayList<Template> cache_templates;

    static {
        // A one-element prototype list that is passed to the reader as the type template for tag
        // 2.
        cache_templates = new ArrayList<Template>();
        Template temp = new Template();
        cache_templates.add(temp);
    }

    public int retCode = 0;
    public int position = 0;
    public ArrayList<Template> templates = null;

    public GetAuthorTemplateResp() {
        //EMPTY
    }

    @Override
    public void readFrom(JceInputStream jceInputStream) {
        this.retCode = jceInputStream.read(this.retCode, 0, true);
        this.position = jceInputStream.read(this.position, 1, true);
        // Tag 2 is optional, so a reply with no templates still decodes. writeTo likewise leaves
        // the tag out when the list is null.
        this.templates = (ArrayList<Template>) jceInputStream.read((Object) cache_templates, 2, false);
    }

    @Override
    public void writeTo(JceOutputStream jceOutputStream) {
        jceOutputStream.write(this.retCode, 0);
        jceOutputStream.write(this.position, 1);
        if (null != this.templates) {
            jceOutputStream.write(this.templates, 2);
        }
    }

    public GetAuthorTemplateResp(int retCode, int position, ArrayList<Template> templates) {
        this.retCode = retCode;
        this.position = position;
        this.templates = templates;
    }
}
