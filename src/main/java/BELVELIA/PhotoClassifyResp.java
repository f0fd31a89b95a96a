/*
 * Forms a classification response as a JCE struct: an int return code at tag 0 and an opaque byte
 * array at tag 1, both always written and both read as required.
 */
package BELVELIA;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

public final class PhotoClassifyResp extends JceStruct
{
	public int retcode;
	public byte[] ClassifyAlbumData;

	public PhotoClassifyResp()
	{
		this.retcode = 0;
		this.ClassifyAlbumData = null;
	}
	public PhotoClassifyResp(int retcode, byte[] ClassifyAlbumData)
	{
		this.retcode = retcode;
		this.ClassifyAlbumData = ClassifyAlbumData;
	}
	public void writeTo(JceOutputStream $output)
	{
		$output.write(this.retcode, 0);
		$output.write(this.ClassifyAlbumData, 1);
	}
	static int cache_retcode;
	static 
	{
		cache_retcode = 0;
	}
	/**
	 * The one-byte array serves only as the type marker for reading tag 1.
	 */
	static byte[] cache_ClassifyAlbumData;
	static 
	{
		cache_ClassifyAlbumData = new byte[1];
		cache_ClassifyAlbumData[0] = (byte) 0;
	}

	/**
	 * Both tags are required, so a response without the byte array at tag 1 fails to decode even
	 * when retcode alone would say enough.
	 */
	public void readFrom(JceInputStream $input)
	{
		this.retcode = $input.read(this.retcode, 0, true);
		this.ClassifyAlbumData = $input.read(cache_ClassifyAlbumData, 1, true);
	}
}
