/*
 * Holds one optional TMEItem at tag 0, and writeTo emits the tag only when the field is non-null.
 */
package BrariTia;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

public final class TMEConfig extends JceStruct
{
	/**
	 * Type prototype passed to read for decoding tag 0.
	 */
	static TMEItem qqMusicCache;

	public TMEItem qqMusic = null;

	public TMEConfig()
	{
	}

	public void readFrom(JceInputStream jceinputstream)
	{
		this.qqMusic = ((TMEItem)jceinputstream.read(qqMusicCache, 0, false));
	}

	public void writeTo(JceOutputStream jceoutputstream)
	{
		if (this.qqMusic != null)
		{
			jceoutputstream.write(this.qqMusic, 0);
		}
	}

	public TMEConfig(TMEItem qqMusic)
	{
		this.qqMusic = qqMusic;
	}

	static
	{
		qqMusicCache = new TMEItem();
	}
}
