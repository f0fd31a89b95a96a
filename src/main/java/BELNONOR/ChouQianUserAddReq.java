/*
 * Wraps a PushComm struct as the single required field at tag 0 of an add-user request.
 */
package BELNONOR;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

public final class ChouQianUserAddReq extends JceStruct {

	/**
	 * Template telling the stream to decode tag 0 as a PushComm; all instances share it.
	 */
	static PushComm cache_comm = new PushComm();

	public PushComm comm = null;

	public ChouQianUserAddReq() {

	}

	public void readFrom(JceInputStream jceinputstream) {

		comm = (PushComm) jceinputstream.read(cache_comm, 0, true);
	}

	public void writeTo(JceOutputStream jceoutputstream) {

		jceoutputstream.write(comm, 0);
	}

	public ChouQianUserAddReq(PushComm pushcomm) {

		comm = null;
		comm = pushcomm;
	}
}
