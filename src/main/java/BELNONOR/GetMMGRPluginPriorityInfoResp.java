/*
 * Returns result and status codes, then title, summary, tips and button-text strings, an int
 * endTime and an image URL. These are required JCE tags 0 to 7, in that order. Any missing tag
 * makes readFrom fail rather than fall back to the empty or zero defaults.
 */
package BELNONOR;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

public final class GetMMGRPluginPriorityInfoResp extends JceStruct
{

	public int result = 0;
	public int status = 0;
	public String title = "";
	public String summary = "";
	public String tips = "";
	public String buttonText = "";
	public int endTime = 0;
	public String imageUrl = "";

	public GetMMGRPluginPriorityInfoResp()
	{
	}

	public void readFrom(JceInputStream jceinputstream)
	{
		// Tags are read in order 0 to 7, matching writeTo, so any added field needs a new tag
		// number on both sides.
		result = jceinputstream.read(result, 0, true);
		status = jceinputstream.read(status, 1, true);
		title = jceinputstream.readString(2, true);
		summary = jceinputstream.readString(3, true);
		tips = jceinputstream.readString(4, true);
		buttonText = jceinputstream.readString(5, true);
		endTime = jceinputstream.read(endTime, 6, true);
		imageUrl = jceinputstream.readString(7, true);
	}

	public void writeTo(JceOutputStream jceoutputstream)
	{
		jceoutputstream.write(result, 0);
		jceoutputstream.write(status, 1);
		jceoutputstream.write(title, 2);
		jceoutputstream.write(summary, 3);
		jceoutputstream.write(tips, 4);
		jceoutputstream.write(buttonText, 5);
		jceoutputstream.write(endTime, 6);
		jceoutputstream.write(imageUrl, 7);
	}

	static int cacheResult;

	public GetMMGRPluginPriorityInfoResp(int result, int status, String title, String summary, String tips, String buttonText, int endTime, String imageUrl)
	{
		this.result = result;
		this.status = status;
		this.title = title;
		this.summary = summary;
		this.tips = tips;
		this.buttonText = buttonText;
		this.endTime = endTime;
		this.imageUrl = imageUrl;
	}
}
