/*
 * Bundles a list of PhotoClassifyInfo entries with a list of ClassifyAlbumInfo entries as a JCE
 * struct. The photo list at tag 0 is always written and is read as required. The album list at tag
 * 1 is written only when it is non-null and is read as optional, so older or partial messages
 * without it still decode.
 */
package BELVELIA;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

import java.util.ArrayList;

public final class PhotoClassifyData extends JceStruct
{
	public ArrayList<PhotoClassifyInfo> photoClassifyList;
	public ArrayList<ClassifyAlbumInfo> lastClassifyAlbumList;

	public PhotoClassifyData()
	{
		this.photoClassifyList = null;
		this.lastClassifyAlbumList = null;
	}
	public PhotoClassifyData(ArrayList<PhotoClassifyInfo> photoClassifyList, ArrayList<ClassifyAlbumInfo> lastClassifyAlbumList)
	{
		this.photoClassifyList = photoClassifyList;
		this.lastClassifyAlbumList = lastClassifyAlbumList;
	}
	/**
	 * photoClassifyList is written unconditionally, so the caller has to set it before calling
	 * writeTo.
	 */
	public void writeTo(JceOutputStream $output)
	{
		$output.write(this.photoClassifyList, 0);
		if (null != this.lastClassifyAlbumList)
		{
			$output.write(this.lastClassifyAlbumList, 1);
		}
	}
	/**
	 * Each static list holds one default element so that the reader knows the element type of its
	 * tag.
	 */
	static ArrayList<PhotoClassifyInfo> cache_photoClassifyList = new ArrayList<>();
	static 
	{
		PhotoClassifyInfo classifyInfo = new PhotoClassifyInfo();
		cache_photoClassifyList.add(classifyInfo);
	}
	static ArrayList<ClassifyAlbumInfo> cache_lastClassifyAlbumList;
	static 
	{
		cache_lastClassifyAlbumList = new ArrayList<>();
		ClassifyAlbumInfo albumInfo = new ClassifyAlbumInfo();
		cache_lastClassifyAlbumList.add(albumInfo);
	}

	public void readFrom(JceInputStream $input)
	{
		this.photoClassifyList = ((ArrayList<PhotoClassifyInfo>) $input.read(cache_photoClassifyList, 0, true));
		// Tag 1 is optional here, matching the null check in writeTo.
		this.lastClassifyAlbumList = ((ArrayList<ClassifyAlbumInfo>) $input.read(cache_lastClassifyAlbumList, 1, false));
	}
}
