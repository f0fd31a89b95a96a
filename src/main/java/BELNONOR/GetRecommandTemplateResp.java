/*
 * Reply listing recommended Template objects together with a return code and a category ID, in JCE
 * tagged form; only the return code is required on read.
 */
package BELNONOR;

import BrariTia.Template;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

import java.util.ArrayList;

/**
 * 模板推荐应答
 */
public final class GetRecommandTemplateResp extends JceStruct {
    /**
     * 返回码
     */
    public int retCode = 0;

    /**
     * 推荐模板列表
     */
    public ArrayList<Template> templates = null;

    /**
     * 返回分类ID
     */
    public int position = 0;

    public GetRecommandTemplateResp() {
    }

    public void readFrom(JceInputStream _is) {
	this.retCode = _is.read(this.retCode, 0, true);
	// The list is decoded against cache_templates, whose single Template element gives the element
	// type.
	this.templates = (ArrayList<Template>) _is.read(cache_templates, 1, false);
	this.position = _is.read(this.position, 2, false);
    }

    public void writeTo(JceOutputStream _os) {
	_os.write(this.retCode, 0);
	// A null list is omitted, so the reader treats tag 1 as absent.
	if (this.templates != null) {
	    _os.write(this.templates, 1);
	}
	_os.write(this.position, 2);
    }

    public GetRecommandTemplateResp(int retCode, ArrayList<Template> templates, int position) {
	this.retCode = retCode;
	this.templates = templates;
	this.position = position;
    }

    /**
     * Shared template list, filled once with one default Template by the static block below.
     */
    static ArrayList<Template> cache_templates = new ArrayList<Template>();

    static {
	Template template = new Template();
	cache_templates.add(template);
    }
}
