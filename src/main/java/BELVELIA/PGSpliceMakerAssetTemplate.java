/*
 * Template holding a list of CGRect frames at tag 0, which is required on decode and always
 * written.
 */
package BELVELIA;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

import java.util.ArrayList;

public final class PGSpliceMakerAssetTemplate extends JceStruct {

	/**
	 * The one default CGRect in the prototype list tells the decoder that each element of tag 0 is
	 * a CGRect.
	 */
	static ArrayList<CGRect> cache_frame;
	static {
		cache_frame = new ArrayList<CGRect>();
		CGRect rect = new CGRect();
		cache_frame.add(rect);
	}

	public ArrayList<CGRect> frame = null;

	public PGSpliceMakerAssetTemplate() {
	}

	public void readFrom(JceInputStream jceInputStream) {
		frame = (ArrayList<CGRect>) jceInputStream.read(cache_frame, 0, true);
	}

	public void writeTo(JceOutputStream jceOutputStream) {
		jceOutputStream.write(frame, 0);
	}

	public PGSpliceMakerAssetTemplate(ArrayList<CGRect> frame) {
		this.frame = frame;
	}

}
