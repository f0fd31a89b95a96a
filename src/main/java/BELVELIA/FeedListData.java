/*
 * Groups a list of SharedFeedInfoStore feeds, a list of DownloadPhotoInfo entries and an optional
 * CosSignKeyConfig as JCE tags 0 to 2. The two lists are required on read and written
 * unconditionally. The key config is written only when non-null and read as optional.
 */
package BELVELIA;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

import java.util.ArrayList;

public final class FeedListData extends JceStruct
{
	public FeedListData()
	{
		feedInfoList = null;
		downloadPhotoList = null;
		cosKey = null;
	}

	public FeedListData(ArrayList<SharedFeedInfoStore> feedInfoList, ArrayList<DownloadPhotoInfo> downloadPhotoList, CosSignKeyConfig cosKey)
	{
		this.feedInfoList = feedInfoList;
		this.downloadPhotoList = downloadPhotoList;
		this.cosKey = cosKey;
	}

	public void writeTo(JceOutputStream _os)
	{
		_os.write(feedInfoList, 0);
		_os.write(downloadPhotoList, 1);
		if(cosKey != null)
			_os.write(cosKey, 2);
	}

	public void readFrom(JceInputStream _is)
	{
		feedInfoList = (ArrayList<SharedFeedInfoStore>)_is.read(cache_feedInfoList, 0, true);
		downloadPhotoList = (ArrayList<DownloadPhotoInfo>)_is.read(cache_downloadPhotoList, 1, true);
		cosKey = (CosSignKeyConfig)_is.read(cache_cosKey, 2, false);
	}

	public ArrayList<SharedFeedInfoStore> feedInfoList;
	public ArrayList<DownloadPhotoInfo> downloadPhotoList;
	public CosSignKeyConfig cosKey;
	static ArrayList<SharedFeedInfoStore> cache_feedInfoList = new ArrayList<SharedFeedInfoStore>();
	/**
	 * Each static block seeds its template list with one default element, which the stream uses to
	 * decode that list's entries. The blocks run in textual order during class initialization,
	 * each after its list field has been assigned.
	 */
	static 
	{
		SharedFeedInfoStore _tmp_SharedFeedInfoStore = new SharedFeedInfoStore();
		cache_feedInfoList.add(_tmp_SharedFeedInfoStore);
	}

	static ArrayList<DownloadPhotoInfo> cache_downloadPhotoList = new ArrayList<DownloadPhotoInfo>();
	static 
	{
		DownloadPhotoInfo _tmp_DownloadPhotoInfo = new DownloadPhotoInfo();
		cache_downloadPhotoList.add(_tmp_DownloadPhotoInfo);
	}

	static CosSignKeyConfig cache_cosKey = new CosSignKeyConfig();
}
