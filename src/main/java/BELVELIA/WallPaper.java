/*
 * Describes one wallpaper image as a JCE struct with ten tagged fields, decoded by readFrom and
 * encoded by writeTo in the same tag order, 0 to 9.
 */
package BELVELIA;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

public final class WallPaper extends JceStruct {

	public String filename = "";
	public long size = 0;
	public String sha = "";
	public int width = 0;
	public int height = 0;
	public int date = 0;
	public int uploadDate = 0;
	public String author = "";
	public String url = "";
	public String thumbnail = "";

	public WallPaper() {
	}

	/**
	 * Tags 0 to 7 are required, and a missing one makes the reader throw. The strings are read
	 * with readString without passing the field in, so the string initializers are not kept as
	 * fallbacks the way the numeric fields' current values are.
	 */
	public void readFrom(JceInputStream jceInputStream) {
		this.filename = jceInputStream.readString(0, true);
		this.size = jceInputStream.read(this.size, 1, true);
		this.sha = jceInputStream.readString(2, true);
		this.width = jceInputStream.read(this.width, 3, true);
		this.height = jceInputStream.read(this.height, 4, true);
		this.date = jceInputStream.read(this.date, 5, true);
		this.uploadDate = jceInputStream.read(this.uploadDate, 6, true);
		this.author = jceInputStream.readString(7, true);
		this.url = jceInputStream.readString(8, false);
		this.thumbnail = jceInputStream.readString(9, false);
	}

	public void writeTo(JceOutputStream jceOutputStream) {
		jceOutputStream.write(this.filename, 0);
		jceOutputStream.write(this.size, 1);
		jceOutputStream.write(this.sha, 2);
		jceOutputStream.write(this.width, 3);
		jceOutputStream.write(this.height, 4);
		jceOutputStream.write(this.date, 5);
		jceOutputStream.write(this.uploadDate, 6);
		jceOutputStream.write(this.author, 7);
		// url and thumbnail, the two optional tags, are written only when non-null; the other
		// strings are written every time.
		if (this.url != null) {
			jceOutputStream.write(this.url, 8);
		}

		if (this.thumbnail != null) {
			jceOutputStream.write(this.thumbnail, 9);
		}

	}

	/**
	 * Assigns all ten fields as given, with no checks.
	 */
	public WallPaper(String filename, long size, String sha, int width, int height, int date, int uploadDate,
			String author, String url, String thumbnail) {
		this.filename = filename;
		this.size = size;
		this.sha = sha;
		this.width = width;
		this.height = height;
		this.date = date;
		this.uploadDate = uploadDate;
		this.author = author;
		this.url = url;
		this.thumbnail = thumbnail;
	}
}
