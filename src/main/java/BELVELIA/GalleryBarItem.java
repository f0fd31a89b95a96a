/*
 * Describes one gallery bar entry (a tag id, event type, display name, URL and layout style)
 * written as JCE tags 0 to 4. The first four are required on read. layoutStyle is optional, so
 * input without tag 4 keeps the current value, which is 0 on a fresh instance.
 */
package BELVELIA;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

public final class GalleryBarItem extends JceStruct
{
	public GalleryBarItem()
	{
		tagId = 0;
		eventType = 0;
		name = "";
		url = "";
		layoutStyle = 0;
	}

	public GalleryBarItem(int tagId, int eventType, String name, String url, int layoutStyle)
	{
		this.tagId = tagId;
		this.eventType = eventType;
		this.name = name;
		this.url = url;
		this.layoutStyle = layoutStyle;
	}

	public void writeTo(JceOutputStream _os)
	{
		_os.write(tagId, 0);
		_os.write(eventType, 1);
		_os.write(name, 2);
		_os.write(url, 3);
		_os.write(layoutStyle, 4);
	}

	public void readFrom(JceInputStream _is)
	{
		tagId = _is.read(tagId, 0, true);
		eventType = _is.read(eventType, 1, true);
		name = _is.readString(2, true);
		url = _is.readString(3, true);
		layoutStyle = _is.read(layoutStyle, 4, false);
	}

	public int tagId;
	public int eventType;
	public String name;
	public String url;
	public int layoutStyle;
	static int cache_eventType;
	static int cache_layoutStyle;

}
