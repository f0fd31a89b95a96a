/*
 * Template pairing an image string at tag 0 with a CGRect frame at tag 1. Both are required when
 * decoding and written without null checks.
 */
package BELVELIA;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

public final class PGSpliceMakerDecorationTemplate extends JceStruct {

	/**
	 * Prototype that names CGRect as the struct type of tag 1.
	 */
	static CGRect cache_frame = new CGRect();

	public String image = "";
	public CGRect frame = null;

	public PGSpliceMakerDecorationTemplate() {
	}

	public void readFrom(JceInputStream jceInputStream) {
		image = jceInputStream.readString(0, true);
		frame = (CGRect) jceInputStream.read(cache_frame, 1, true);
	}

	public void writeTo(JceOutputStream jceOutputStream) {
		jceOutputStream.write(image, 0);
		jceOutputStream.write(frame, 1);
	}

	public PGSpliceMakerDecorationTemplate(String image, CGRect frame) {
		this.image = image;
		this.frame = frame;
	}

}
