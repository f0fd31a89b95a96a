/*
 * Pairs a MobileInfo with a list of MovePhotoItem entries as JCE tags 0 and 1, both required on
 * read and written without null checks.
 */
package BELVELIA;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

import java.util.ArrayList;

public final class EncryptPhotoReq extends JceStruct
{
	public EncryptPhotoReq()
	{
		mobileInfo = null;
		movePhotoList = null;
	}

	public EncryptPhotoReq(MobileInfo mobileInfo, ArrayList<MovePhotoItem> movePhotoList)
	{
		this.mobileInfo = mobileInfo;
		this.movePhotoList = movePhotoList;
	}

	public void writeTo(JceOutputStream _os)
	{
		_os.write(mobileInfo, 0);
		_os.write(movePhotoList, 1);
	}

	public void readFrom(JceInputStream _is)
	{
		mobileInfo = (MobileInfo)_is.read(cache_mobileInfo, 0, true);
		movePhotoList = (ArrayList<MovePhotoItem>)_is.read(cache_movePhotoList, 1, true);
	}

	public MobileInfo mobileInfo;
	public ArrayList<MovePhotoItem> movePhotoList;
	static MobileInfo cache_mobileInfo = new MobileInfo();
	static ArrayList<MovePhotoItem> cache_movePhotoList = new ArrayList<MovePhotoItem>();
	/**
	 * The static block puts one MovePhotoItem into cache_movePhotoList because the stream takes
	 * the list's first element as the template for decoding each entry.
	 */
	static 
	{
		MovePhotoItem _tmp_MovePhotoItem = new MovePhotoItem();
		cache_movePhotoList.add(_tmp_MovePhotoItem);
	}

}
