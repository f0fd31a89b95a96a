/*
 * Wraps a required list of Topic structs at tag 0, the same list shape GetTopicResp carries at tag
 * 1.
 */
package BrariTia;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

import java.util.ArrayList;

public final class Topics extends JceStruct
{
	static ArrayList<Topic> topicsCache;

	public ArrayList<Topic> topics = null;

	public Topics()
	{
	}

	public void readFrom(JceInputStream jceinputstream)
	{
		this.topics = ((ArrayList)jceinputstream.read(topicsCache, 0, true));
	}

	public void writeTo(JceOutputStream jceoutputstream)
	{
		jceoutputstream.write(this.topics, 0);
	}

	public Topics(ArrayList<Topic> topics)
	{
		this.topics = topics;
	}

	/**
	 * Seeds the prototype list with one blank Topic so read can infer the element type.
	 */
	static
	{
		topicsCache = new ArrayList();
		topicsCache.add(new Topic());
	}
}
