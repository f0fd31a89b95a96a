/*
 * Holds a festival name, a festival date string and a city as a JCE struct. In contrast to most
 * structs here, all three tags are optional on both sides, so a sender can leave any of them out.
 */
package BELVELIA;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

public final class PhotoAlbumProperty extends JceStruct
{
	public String festival;
	public String festivalDate;
	public String city;

	public PhotoAlbumProperty()
	{
		this.festival = "";
		this.festivalDate = "";
		this.city = "";
	}
	public PhotoAlbumProperty(String festival, String festivalDate, String city)
	{
		this.festival = festival;
		this.festivalDate = festivalDate;
		this.city = city;
	}
	/**
	 * A null field is simply not written, which leaves its tag absent from the stream.
	 */
	public void writeTo(JceOutputStream $output)
	{
		if (null != this.festival)
		{
			$output.write(this.festival, 0);
		}
		if (null != this.festivalDate)
		{
			$output.write(this.festivalDate, 1);
		}
		if (null != this.city)
		{
			$output.write(this.city, 2);
		}
	}

	/**
	 * With the false flag, a missing tag does not fail the read; the field gets whatever the
	 * stream returns for an absent optional string.
	 */
	public void readFrom(JceInputStream $input)
	{
		this.festival = $input.readString(0, false);
		this.festivalDate = $input.readString(1, false);
		this.city = $input.readString(2, false);
	}
}
