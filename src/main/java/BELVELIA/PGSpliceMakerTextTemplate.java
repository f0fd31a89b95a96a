/*
 * Describes a text block as a JCE struct, made of the text, a font name, a CGRect frame and an
 * alignment code. writeTo writes them under tags 0 to 3, and readFrom reads the same tags back,
 * all as required.
 */
package BELVELIA;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

public final class PGSpliceMakerTextTemplate extends JceStruct
{
	public String text;
	public String font;
	public CGRect frame;
	public int alignment;

	public PGSpliceMakerTextTemplate()
	{
		this.text = "";
		this.font = "";
		this.frame = null;
		this.alignment = 0;
	}
	public PGSpliceMakerTextTemplate(String text, String font, CGRect frame, int alignment)
	{
		this.text = text;
		this.font = font;
		this.frame = frame;
		this.alignment = alignment;
	}
	public void writeTo(JceOutputStream $output)
	{
		$output.write(this.text, 0);
		$output.write(this.font, 1);
		$output.write(this.frame, 2);
		$output.write(this.alignment, 3);
	}
	/**
	 * A default CGRect that readFrom passes as the type prototype for tag 2.
	 */
	static CGRect cache_frame;
	static 
	{
		cache_frame = new CGRect();
	}
	static int cache_alignment;
	static 
	{
		cache_alignment = 0;
	}

	/**
	 * All four tags are required, so a stream without the frame at tag 2 fails to decode rather
	 * than leaving frame null.
	 */
	public void readFrom(JceInputStream $input)
	{
		this.text = $input.readString(0, true);
		this.font = $input.readString(1, true);
		this.frame = ((CGRect) $input.read(cache_frame, 2, true));
		this.alignment = $input.read(this.alignment, 3, true);
	}
}
