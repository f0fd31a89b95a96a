/*
 * Forms a classification request as a JCE struct, made of a MobileInfo, a raw byte array and a
 * ClassifyOptionInfo under tags 0 to 2. All three tags are written unconditionally and read as
 * required. The byte array is carried as opaque bytes, and nothing in this struct decodes it.
 */
package BELVELIA;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

public final class PhotoClassifyReq extends JceStruct
{
	public MobileInfo mobileInfo;
	/**
	 * Despite sharing its name with the PhotoClassifyData class, this field is a plain byte array
	 * and is serialized as bytes.
	 */
	public byte[] PhotoClassifyData;
	public ClassifyOptionInfo optionInfo;

	public PhotoClassifyReq()
	{
		this.mobileInfo = null;
		this.PhotoClassifyData = null;
		this.optionInfo = null;
	}
	public PhotoClassifyReq(MobileInfo mobileInfo, byte[] PhotoClassifyData, ClassifyOptionInfo optionInfo)
	{
		this.mobileInfo = mobileInfo;
		this.PhotoClassifyData = PhotoClassifyData;
		this.optionInfo = optionInfo;
	}
	public void writeTo(JceOutputStream $output)
	{
		$output.write(this.mobileInfo, 0);
		$output.write(this.PhotoClassifyData, 1);
		$output.write(this.optionInfo, 2);
	}
	static MobileInfo cache_mobileInfo = new MobileInfo();
	static byte[] cache_PhotoClassifyData;
	/**
	 * A one-byte array whose only job is to tell the reader that tag 1 is a byte array.
	 */
	static 
	{
		cache_PhotoClassifyData = new byte[1];
		cache_PhotoClassifyData[0] = (byte) 0;
	}
	static ClassifyOptionInfo cache_optionInfo;
	static 
	{
		cache_optionInfo = new ClassifyOptionInfo();
	}

	/**
	 * The byte array read needs no cast because the stream's byte array overload returns byte[]
	 * directly.
	 */
	public void readFrom(JceInputStream $input)
	{
		this.mobileInfo = ((MobileInfo) $input.read(cache_mobileInfo, 0, true));
		this.PhotoClassifyData = $input.read(cache_PhotoClassifyData, 1, true);
		this.optionInfo = ((ClassifyOptionInfo) $input.read(cache_optionInfo, 2, true));
	}
}
