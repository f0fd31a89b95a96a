/*
 * Page response with the result code and photo byte array at required JCE tags 0 and 1, then
 * update time, page offset and page length at optional tags 2 to 4. writeTo writes all five fields
 * unconditionally, in the order readFrom reads them.
 */
package BELVELIA;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

public final class GetAllPhotoListPageV2Resp extends JceStruct
{
	public GetAllPhotoListPageV2Resp()
	{
		retcode = 0;
		photoData = null;
		updateTime = 0;
		pageOffset = 0;
		pageLength = 0;
	}

	public void readFrom(JceInputStream jceinputstream)
	{
		// When the stream is missing an optional int tag, the field keeps the value passed as its
		// default, which is the 0 set by the constructor.
		retcode = jceinputstream.read(retcode, 0, true);
		photoData = jceinputstream.read(defaultPhotoData, 1, true);
		updateTime = jceinputstream.read(updateTime, 2, false);
		pageOffset = jceinputstream.read(pageOffset, 3, false);
		pageLength = jceinputstream.read(pageLength, 4, false);
	}

	public void writeTo(JceOutputStream jceoutputstream)
	{
		jceoutputstream.write(retcode, 0);
		jceoutputstream.write(photoData, 1);
		jceoutputstream.write(updateTime, 2);
		jceoutputstream.write(pageOffset, 3);
		jceoutputstream.write(pageLength, 4);
	}

	public GetAllPhotoListPageV2Resp(int retcode, byte photoData[], int updateTime, int pageOffset, int pageLength)
	{
		this.retcode = retcode;
		this.photoData = photoData;
		this.updateTime = updateTime;
		this.pageOffset = pageOffset;
		this.pageLength = pageLength;
	}

	public int retcode;
	public byte photoData[];
	public int updateTime;
	public int pageOffset;
	public int pageLength;
	static int defaultRetcode;
	static byte defaultPhotoData[];

	static 
	{
		defaultPhotoData = new byte[1];
		defaultPhotoData[0] = 0;
	}
}
