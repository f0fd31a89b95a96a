/*
 * Records where one packet sits and how big it is, together with a key string and a length, as a
 * JCE struct. The four fields go out and come back under tags 0 to 3, and all of them are read as
 * required.
 */
package BELVELIA;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

public final class PacketPosSizeInfo extends JceStruct
{
	public long packetPos;
	public int packetSize;
	public String encryptKey;
	public int encryptLen;

	public PacketPosSizeInfo()
	{
		this.packetPos = 0L;
		this.packetSize = 0;
		this.encryptKey = "";
		this.encryptLen = 0;
	}
	public PacketPosSizeInfo(long packetPos, int packetSize, String encryptKey, int encryptLen)
	{
		this.packetPos = packetPos;
		this.packetSize = packetSize;
		this.encryptKey = encryptKey;
		this.encryptLen = encryptLen;
	}
	public void writeTo(JceOutputStream $output)
	{
		// packetPos is a long, so it can hold offsets beyond the int range that packetSize is
		// limited to.
		$output.write(this.packetPos, 0);
		$output.write(this.packetSize, 1);
		$output.write(this.encryptKey, 2);
		$output.write(this.encryptLen, 3);
	}

	public void readFrom(JceInputStream $input)
	{
		this.packetPos = $input.read(this.packetPos, 0, true);
		this.packetSize = $input.read(this.packetSize, 1, true);
		this.encryptKey = $input.readString(2, true);
		this.encryptLen = $input.read(this.encryptLen, 3, true);
	}
}
