/*
 * Three optional strings under tags 0 to 2, each written only when it is non-null, so any subset
 * of them may be present.
 */
package BrariTia;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

public final class TMEItem extends JceStruct
{
	public String songId = "";

	public String name = "";

	public String artist = "";

	public TMEItem()
	{
	}

	public void readFrom(JceInputStream jceinputstream)
	{
		// None of the tags is required, so a stream missing any of them still decodes without
		// error.
		this.songId = jceinputstream.readString(0, false);
		this.name = jceinputstream.readString(1, false);
		this.artist = jceinputstream.readString(2, false);
	}

	public void writeTo(JceOutputStream jceoutputstream)
	{
		if (this.songId != null)
		{
			jceoutputstream.write(this.songId, 0);
		}
		if (this.name != null)
		{
			jceoutputstream.write(this.name, 1);
		}
		if (this.artist != null)
		{
			jceoutputstream.write(this.artist, 2);
		}
	}

	public TMEItem(String songId, String name, String artist)
	{
		this.songId = songId;
		this.name = name;
		this.artist = artist;
	}

}
