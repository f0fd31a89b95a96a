/*
 * Describes one downloadable rendition of a photo, serialized as JCE tags 0 to 11: its dimensions,
 * URL, rotation, hash, size, signing data, encryption flag, and storage and file type codes. Only
 * width, height and URL (tags 0 to 2) are required on read. The rest are optional, and sha,
 * signInfo and encSha are left out of the output when null.
 */
package BELVELIA;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

public final class DownloadInfo extends JceStruct
{
	public DownloadInfo()
	{
		width = 0;
		height = 0;
		url = "";
		rotation = 0;
		sha = "";
		size = 0L;
		signInfo = null;
		needSign = false;
		isEncrypt = false;
		storageType = 0;
		fileType = 0;
		encSha = "";
	}

	public DownloadInfo(int width, int height, String url, int rotation, String sha, long size, PhotoSignInfo signInfo, boolean needSign, boolean isEncrypt, int storageType, int fileType, String encSha)
	{
		this.width = width;
		this.height = height;
		this.url = url;
		this.rotation = rotation;
		this.sha = sha;
		this.size = size;
		this.signInfo = signInfo;
		this.needSign = needSign;
		this.isEncrypt = isEncrypt;
		this.storageType = storageType;
		this.fileType = fileType;
		this.encSha = encSha;
	}

	public void writeTo(JceOutputStream _os)
	{
		_os.write(width, 0);
		_os.write(height, 1);
		_os.write(url, 2);
		_os.write(rotation, 3);
		if(sha != null)
			_os.write(sha, 4);
		_os.write(size, 5);
		// signInfo defaults to null, so an instance built with the no-argument constructor simply
		// omits tag 6.
		if(signInfo != null)
			_os.write(signInfo, 6);
		_os.write(needSign, 7);
		_os.write(isEncrypt, 8);
		_os.write(storageType, 9);
		_os.write(fileType, 10);
		if(encSha != null)
			_os.write(encSha, 11);
	}

	public void readFrom(JceInputStream _is)
	{
		width = _is.read(width, 0, true);
		height = _is.read(height, 1, true);
		url = _is.readString(2, true);
		// For optional tags the current field value is passed as the fallback, so a missing tag
		// leaves the field unchanged; for example, rotation stays 0 on a freshly constructed
		// instance.
		rotation = _is.read(rotation, 3, false);
		sha = _is.readString(4, false);
		size = _is.read(size, 5, false);
		// cache_signInfo only tells the stream which struct type to decode for tag 6.
		signInfo = (PhotoSignInfo)_is.read(cache_signInfo, 6, false);
		needSign = _is.read(needSign, 7, false);
		isEncrypt = _is.read(isEncrypt, 8, false);
		storageType = _is.read(storageType, 9, false);
		fileType = _is.read(fileType, 10, false);
		encSha = _is.readString(11, false);
	}

	public int width;
	public int height;
	public String url;
	public int rotation;
	public String sha;
	public long size;
	public PhotoSignInfo signInfo;
	public boolean needSign;
	public boolean isEncrypt;
	public int storageType;
	public int fileType;
	public String encSha;
	static int cache_rotation;
	static PhotoSignInfo cache_signInfo = new PhotoSignInfo();
	static int cache_storageType = 0;
	static int cache_fileType = 0;

}
