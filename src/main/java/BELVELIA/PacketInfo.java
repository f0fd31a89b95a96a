/*
 * Holds a package result code, a file name, a sha string and a list of PacketPosSizeInfo entries
 * as a JCE struct. writeTo and readFrom use tags 0 to 3 in the same order, and all four are read
 * as required. The static prototype list lets the reader decode the tag 3 list into
 * PacketPosSizeInfo objects.
 */
package BELVELIA;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

import java.util.ArrayList;

public final class PacketInfo extends JceStruct
{
	public int pkgRet;
	public String filename;
	public String sha;
	public ArrayList<PacketPosSizeInfo> packetPosList;

	public PacketInfo()
	{
		this.pkgRet = 0;
		this.filename = "";
		this.sha = "";
		this.packetPosList = null;
	}
	public PacketInfo(int pkgRet, String filename, String sha, ArrayList<PacketPosSizeInfo> packetPosList)
	{
		this.pkgRet = pkgRet;
		this.filename = filename;
		this.sha = sha;
		this.packetPosList = packetPosList;
	}
	public void writeTo(JceOutputStream $output)
	{
		$output.write(this.pkgRet, 0);
		$output.write(this.filename, 1);
		$output.write(this.sha, 2);
		$output.write(this.packetPosList, 3);
	}
	/**
	 * The single default PacketPosSizeInfo marks the element type of the tag 3 list.
	 */
	static ArrayList<PacketPosSizeInfo> cache_packetPosList = new ArrayList<>();
	static 
	{
		PacketPosSizeInfo posSizeInfo = new PacketPosSizeInfo();
		cache_packetPosList.add(posSizeInfo);
	}

	/**
	 * pkgRet is passed in only so the stream knows to decode an int; the value it held before the
	 * call is replaced.
	 */
	public void readFrom(JceInputStream $input)
	{
		this.pkgRet = $input.read(this.pkgRet, 0, true);
		this.filename = $input.readString(1, true);
		this.sha = $input.readString(2, true);
		this.packetPosList = ((ArrayList<PacketPosSizeInfo>) $input.read(cache_packetPosList, 3, true));
	}
}
