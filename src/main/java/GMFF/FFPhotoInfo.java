/*
 * Maps a photo record of a file name, a sha string and an optional integer list onto JCE tags 0, 1
 * and 2, with readFrom and writeTo using the same numbers so each side decodes what the other
 * wrote.
 */
package GMFF;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

import java.util.ArrayList;

public final class FFPhotoInfo extends JceStruct {

	/**
	 * Its single Integer element shows the decoder the item type to build for the list at tag 2.
	 */
	static ArrayList<Integer> cachedTagList = new ArrayList<Integer>();
	static {
		cachedTagList.add(0);
	}
	public String filename = "";

	public String sha = "";

	public ArrayList<Integer> tagList = null;

	public FFPhotoInfo() {
	}
	public FFPhotoInfo(String filename, String sha,
			ArrayList<Integer> tagList) {
		this.filename = filename;
		this.sha = sha;
		this.tagList = tagList;
	}
	
	@Override
	public void readFrom(JceInputStream jceis) {
		filename = jceis.readString(0, true);
		sha = jceis.readString(1, true);
		tagList = (ArrayList<Integer>) jceis.read(cachedTagList, 2, false);
	}

	@Override
	public void writeTo(JceOutputStream jceos) {
		jceos.write(filename, 0);
		jceos.write(sha, 1);
		if (null != tagList) {
			jceos.write(tagList, 2);
		}
	}


}
