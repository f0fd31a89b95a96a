/*
 * Decodes a result code, a required list of Topic structs and an optional string, where each Topic
 * in turn carries its own Template list.
 */
package BrariTia;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

import java.util.ArrayList;

public final class GetTopicResp extends JceStruct
{
	static int retCodeCache;

	/**
	 * The single blank Topic inside tells read the element type of the list at tag 1, and it is
	 * shared by all instances as a type prototype.
	 */
	static ArrayList<Topic> topicsCache = new ArrayList();

	public int retCode = 0;

	public ArrayList<Topic> topics = null;

	public String topicsJson = "";

	public GetTopicResp()
	{
	}

	public void readFrom(JceInputStream jceinputstream)
	{
		this.retCode = jceinputstream.read(this.retCode, 0, true);
		this.topics = ((ArrayList)jceinputstream.read(topicsCache, 1, true));
		this.topicsJson = jceinputstream.readString(2, false);
	}

	public void writeTo(JceOutputStream jceoutputstream)
	{
		jceoutputstream.write(this.retCode, 0);
		jceoutputstream.write(this.topics, 1);
		// Tag 2 is optional, so a null string is left out of the output instead of being written.
		if (this.topicsJson != null)
		{
			jceoutputstream.write(this.topicsJson, 2);
		}
	}

	public GetTopicResp(int retCode, ArrayList<Topic> topics, String topicsJson)
	{
		this.retCode = retCode;
		this.topics = topics;
		this.topicsJson = topicsJson;
	}

	static
	{
		topicsCache.add(new Topic());
	}
}
