/*
 * Describes a topic as a JCE struct, with seven required fields at tags 0 to 6, a required list of
 * Template structs at tag 7 and three optional ints at tags 8 to 10. readFrom decodes the list
 * through a static prototype list holding one blank Template, and writeTo writes every tag in the
 * same order.
 */
package BrariTia;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

import java.util.ArrayList;

public final class Topic extends JceStruct
{
	/**
	 * Prototype list whose single blank Template tells read the element type at tag 7.
	 */
	static ArrayList<Template> templatesCache;

	public int topicId = 0;

	public String topicName = "";

	public String topicDesc = "";

	public String activityUrl = "";

	public String acitvityImage = "";

	public int topicType = 0;

	public String topicIcon = "";

	public ArrayList<Template> templates = null;

	public int isTop = 0;

	public int position = 0;

	/**
	 * Defaults to 1 rather than 0, and because readFrom passes the current value as the fallback,
	 * a fresh Topic decoded without tag 10 keeps type 1.
	 */
	public int type = 1;

	public Topic()
	{
	}

	public void readFrom(JceInputStream jceinputstream)
	{
		this.topicId = jceinputstream.read(this.topicId, 0, true);
		this.topicName = jceinputstream.readString(1, true);
		this.topicDesc = jceinputstream.readString(2, true);
		this.activityUrl = jceinputstream.readString(3, true);
		this.acitvityImage = jceinputstream.readString(4, true);
		this.topicType = jceinputstream.read(this.topicType, 5, true);
		this.topicIcon = jceinputstream.readString(6, true);
		this.templates = ((ArrayList)jceinputstream.read(templatesCache, 7, true));
		this.isTop = jceinputstream.read(this.isTop, 8, false);
		this.position = jceinputstream.read(this.position, 9, false);
		this.type = jceinputstream.read(this.type, 10, false);
	}

	/**
	 * Unlike Template, no field here is null-checked, including the optional tags 8 to 10, which
	 * are ints and so always appear in the output.
	 */
	public void writeTo(JceOutputStream jceoutputstream)
	{
		jceoutputstream.write(this.topicId, 0);
		jceoutputstream.write(this.topicName, 1);
		jceoutputstream.write(this.topicDesc, 2);
		jceoutputstream.write(this.activityUrl, 3);
		jceoutputstream.write(this.acitvityImage, 4);
		jceoutputstream.write(this.topicType, 5);
		jceoutputstream.write(this.topicIcon, 6);
		jceoutputstream.write(this.templates, 7);
		jceoutputstream.write(this.isTop, 8);
		jceoutputstream.write(this.position, 9);
		jceoutputstream.write(this.type, 10);
	}

	public Topic(int topicId, String topicName, String topicDesc, String activityUrl, String acitvityImage, int topicType, String topicIcon, ArrayList<Template> templates, int isTop, int position, int type)
	{
		this.topicId = topicId;
		this.topicName = topicName;
		this.topicDesc = topicDesc;
		this.activityUrl = activityUrl;
		this.acitvityImage = acitvityImage;
		this.topicType = topicType;
		this.topicIcon = topicIcon;
		this.templates = templates;
		this.isTop = isTop;
		this.position = position;
		this.type = type;
	}

	static
	{
		templatesCache = new ArrayList();
		templatesCache.add(new Template());
	}
}
