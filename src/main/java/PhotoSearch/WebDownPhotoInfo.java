/*
 * Describes one downloadable media entry with its file metadata, an int tag list and display
 * strings. Tags 0 to 12 are required and tags 13 and 14 are optional. readFrom and writeTo visit
 * the tags in the same ascending order. The tag list decodes against a static one-element Integer
 * template shared by all instances.
 */
package PhotoSearch;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

import java.util.ArrayList;

public final class WebDownPhotoInfo extends JceStruct {

	public String sha = "";

	public String filename = "";

	public long size = 0;

	public int width = 0;

	public int height = 0;

	public long date = 0;

	public int albumId = 0;

	static ArrayList<Integer> cache_tagList;

	public ArrayList<Integer> tagList = null;

	public int fileType = 0;

	public int videoDuration = 0;

	public String thumbnail = "";

	public String preview = "";

	/**
	 * Defaults to true, but because tag 12 is required, the decoded value always comes from the
	 * stream.
	 */
	public boolean isDecrypt = true;

	public String fontpic = "";

	public String extMsg = "";

	@Override
	public void readFrom(JceInputStream _os) {
		sha = _os.readString(0, true);
		filename = _os.readString(1, true);
		size = _os.read(size, 2, true);
		width = _os.read(width, 3, true);
		height = _os.read(height, 4, true);
		date = _os.read(date, 5, true);
		albumId = _os.read(albumId, 6, true);

		if (cache_tagList == null) {
			cache_tagList = new ArrayList<Integer>();
			int _tmp_cache_tagList = 0;
			cache_tagList.add(_tmp_cache_tagList);
		}
		tagList = (ArrayList) _os.read(cache_tagList, 7, true);
		fileType = _os.read(fileType, 8, true);
		videoDuration = _os.read(videoDuration, 9, true);
		thumbnail = _os.readString(10, true);
		preview = _os.readString(11, true);
		isDecrypt = _os.read(isDecrypt, 12, true);
		fontpic = _os.readString(13, false);
		extMsg = _os.readString(14, false);
	}

	@Override
	public void writeTo(JceOutputStream _os) {
		_os.write(sha, 0);
		_os.write(filename, 1);
		_os.write(size, 2);
		_os.write(width, 3);
		_os.write(height, 4);
		_os.write(date, 5);
		_os.write(albumId, 6);
		_os.write(tagList, 7);
		_os.write(fileType, 8);
		_os.write(videoDuration, 9);
		_os.write(thumbnail, 10);
		_os.write(preview, 11);
		_os.write(isDecrypt, 12);
		// The optional trailing strings are skipped only when null; an empty string is still
		// written.
		if (null != fontpic) {
			_os.write(fontpic, 13);
		}
		if (null != extMsg) {
			_os.write(extMsg, 14);
		}
	}
}
