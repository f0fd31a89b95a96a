/*
 * Wraps a single int result as required JCE tag 0, so decoding a stream that lacks this tag fails
 * instead of keeping the default of 0.
 */
package NORVANO;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

public final class GetTransferNewMachineResp extends JceStruct {

	public int result;

	public GetTransferNewMachineResp() {
		this.result = 0;
	}

	@Override
	public void readFrom(final JceInputStream jceInputStream) {
		this.result = jceInputStream.read(this.result, 0, true);
	}

	@Override
	public void writeTo(final JceOutputStream jceOutputStream) {
		jceOutputStream.write(this.result, 0);
	}

	public GetTransferNewMachineResp(final int result) {
		this.result = 0;
		this.result = result;
	}
}
