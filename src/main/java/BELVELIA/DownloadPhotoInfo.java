/*
 * Bundles a photo's metadata with three DownloadInfo renditions (thumbnail, preview, origin),
 * serialized as JCE tags 0 to 9. It also carries an optional shared sign info and numeric codes
 * for signing, file type, storage, operation and a timestamp. Tags 0 to 3 are required on read and
 * written without a null check, so they must be set before writeTo; only commonSignInfo is skipped
 * when null. Nested structs are decoded through the static cache_ instances, which act as type
 * templates.
 */
package BELVELIA;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

public final class DownloadPhotoInfo extends JceStruct
{
	public DownloadPhotoInfo()
	{
		photoInfo = null;
		thumbnail = null;
		preview = null;
		origin = null;
		commonSignInfo = null;
		signFlag = 0;
		fileType = 0;
		storageType = 0;
		// operType starts at 1. Because tag 8 is read as optional with the current value as
		// fallback, input lacking tag 8 leaves it at 1 on a fresh instance.
		operType = 1;
		newStoreOperTs = 0;
	}

	public DownloadPhotoInfo(PhotoInfo photoInfo, DownloadInfo thumbnail, DownloadInfo preview, DownloadInfo origin, PhotoSignInfo commonSignInfo, int signFlag, int fileType, int storageType, 
			int operType, int newStoreOperTs)
	{
		this.photoInfo = photoInfo;
		this.thumbnail = thumbnail;
		this.preview = preview;
		this.origin = origin;
		this.commonSignInfo = commonSignInfo;
		this.signFlag = signFlag;
		this.fileType = fileType;
		this.storageType = storageType;
		this.operType = operType;
		this.newStoreOperTs = newStoreOperTs;
	}

	public void writeTo(JceOutputStream _os)
	{
		_os.write(photoInfo, 0);
		_os.write(thumbnail, 1);
		_os.write(preview, 2);
		_os.write(origin, 3);
		if(commonSignInfo != null)
			_os.write(commonSignInfo, 4);
		_os.write(signFlag, 5);
		_os.write(fileType, 6);
		_os.write(storageType, 7);
		_os.write(operType, 8);
		_os.write(newStoreOperTs, 9);
	}

	public void readFrom(JceInputStream _is)
	{
		photoInfo = (PhotoInfo)_is.read(cache_photoInfo, 0, true);
		thumbnail = (DownloadInfo)_is.read(cache_thumbnail, 1, true);
		preview = (DownloadInfo)_is.read(cache_preview, 2, true);
		origin = (DownloadInfo)_is.read(cache_origin, 3, true);
		// Tag 4 is present only when the sender's commonSignInfo was non-null.
		commonSignInfo = (PhotoSignInfo)_is.read(cache_commonSignInfo, 4, false);
		signFlag = _is.read(signFlag, 5, false);
		fileType = _is.read(fileType, 6, false);
		storageType = _is.read(storageType, 7, false);
		operType = _is.read(operType, 8, false);
		newStoreOperTs = _is.read(newStoreOperTs, 9, false);
	}

	public PhotoInfo photoInfo;
	public DownloadInfo thumbnail;
	public DownloadInfo preview;
	public DownloadInfo origin;
	public PhotoSignInfo commonSignInfo;
	public int signFlag;
	public int fileType;
	public int storageType;
	public int operType;
	public int newStoreOperTs;
	static PhotoInfo cache_photoInfo = new PhotoInfo();
	static DownloadInfo cache_thumbnail = new DownloadInfo();
	static DownloadInfo cache_preview = new DownloadInfo();
	static DownloadInfo cache_origin = new DownloadInfo();
	static PhotoSignInfo cache_commonSignInfo = new PhotoSignInfo();
	static int cache_fileType = 0;
	static int cache_storageType = 0;
	static int cache_operType = 0;

}
