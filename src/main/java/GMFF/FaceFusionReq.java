/*
 * Carries a photo record, a raw byte buffer and an integer id as JCE tags 0 to 2, all required on
 * read, so a stream missing any of them fails to decode.
 */
package GMFF;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

public final class FaceFusionReq extends JceStruct {

	/**
	 * Prototypes that select struct and byte-array decoding for tags 0 and 1; readFrom assigns the
	 * decoded results to the instance fields.
	 */
	static FFPhotoInfo cachedPhotoInfo = new FFPhotoInfo();
	static byte cachedPicbuf[];
	static {
		cachedPicbuf = new byte[1];
		cachedPicbuf[0] = (byte) 0;
	}
	public FFPhotoInfo photoInfo = null;

	public byte[] picbuf = null;

	public int templateId = 0;

	public FaceFusionReq() {
	}
	public FaceFusionReq(FFPhotoInfo photoInfo, byte[] picbuf, int templateId) {
		this.photoInfo = photoInfo;
		this.picbuf = picbuf;
		this.templateId = templateId;
	}
	@Override
	public void readFrom(JceInputStream jceis) {
		photoInfo = (FFPhotoInfo) jceis.read(cachedPhotoInfo, 0, true);
		picbuf = jceis.read(cachedPicbuf, 1, true);
		templateId = jceis.read(templateId, 2, true);
	}

	
	@Override
	public void writeTo(JceOutputStream jceos) {
		jceos.write(photoInfo, 0);
		jceos.write(picbuf, 1);
		jceos.write(templateId, 2);
	}


}
