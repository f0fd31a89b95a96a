/*
 * Describes one directory entry as a name string and an int createTime, stored as required JCE
 * tags 0 and 1. A default instance in GetTransferNewMachineReq's static list is the element
 * prototype used to decode its dirVec.
 */
package NORVANO;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

public final class SDCardDir extends JceStruct {

	public String name;
	public int createTime;

	public SDCardDir() {
		this.name = "";
		this.createTime = 0;
	}

	@Override
	public void readFrom(final JceInputStream jceInputStream) {
		this.name = jceInputStream.readString(0, true);
		this.createTime = jceInputStream.read(this.createTime, 1, true);
	}

	@Override
	public void writeTo(final JceOutputStream jceOutputStream) {
		jceOutputStream.write(this.name, 0);
		jceOutputStream.write(this.createTime, 1);
	}

	public SDCardDir(final String name, final int createTime) {
		this.name = "";
		this.createTime = 0;
		this.name = name;
		this.createTime = createTime;
	}
}
