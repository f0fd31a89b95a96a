/*
 * Holds metadata for one file as a JCE struct with eleven tags: filename, size, sha, width,
 * height, two int dates, author, and three optional strings (url, thumbnail, contentName). Tags 0
 * to 7 are required and tags 8 to 10 are optional.
 */
package BELNONOR;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

public final class MemeInfo extends JceStruct {

	public String filename;

	public long size;

	public String sha;

	public int width;

	public int height;

	public int date;

	public int uploadDate;

	public String author;

	public String url;

	public String thumbnail;

	public String contentName;

	/**
	 * Every field gets a zero or empty default, so a new instance can be filled by readFrom or
	 * written directly.
	 */
	public MemeInfo() {
		this.filename = "";
		this.size = 0L;
		this.sha = "";
		this.width = 0;
		this.height = 0;
		this.date = 0;
		this.uploadDate = 0;
		this.author = "";
		this.url = "";
		this.thumbnail = "";
		this.contentName = "";
	}

	/**
	 * Reads in tag order 0 to 10. A missing required tag among 0 to 7 fails the read, while absent
	 * tags 8 to 10 leave url, thumbnail and contentName null.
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
		this.contentName = jceInputStream.readString(10, false);
	}

	/**
	 * Required fields are written unconditionally, and the three trailing optional strings only
	 * when non-null, so the tag numbering matches readFrom one for one.
	 */
	public void writeTo(JceOutputStream jceOutputStream) {
		jceOutputStream.write(this.filename, 0);
		jceOutputStream.write(this.size, 1);
		jceOutputStream.write(this.sha, 2);
		jceOutputStream.write(this.width, 3);
		jceOutputStream.write(this.height, 4);
		jceOutputStream.write(this.date, 5);
		jceOutputStream.write(this.uploadDate, 6);
		jceOutputStream.write(this.author, 7);
		if (null != this.url) {
			jceOutputStream.write(this.url, 8);
		}

		if (null != this.thumbnail) {
			jceOutputStream.write(this.thumbnail, 9);
		}

		if (null != this.contentName) {
			jceOutputStream.write(this.contentName, 10);
		}

	}

	/**
	 * Each argument replaces its empty default; passing null for url, thumbnail or contentName
	 * makes writeTo omit that tag.
	 */
	public MemeInfo(String filename, long size, String sha, int width, int height, int date, int uploadDate, String author, String url, String thumbnail,
					String contentName) {
		this.filename = "";
		this.size = 0L;
		this.sha = "";
		this.width = 0;
		this.height = 0;
		this.date = 0;
		this.uploadDate = 0;
		this.author = "";
		this.url = "";
		this.thumbnail = "";
		this.contentName = "";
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
		this.contentName = contentName;
	}

}
