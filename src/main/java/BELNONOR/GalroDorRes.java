/*
 * Holds a sequence id and a result as two required ints; unlike the other structs here, its tags
 * start at 1 rather than 0.
 */
package BELNONOR;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

public final class GalroDorRes extends JceStruct {

	public int seqid;

	public int res;

	public GalroDorRes() {

		seqid = 0;
		res = 0;
	}

	public void readFrom(JceInputStream jceinputstream) {

		// Tags 1 and 2 must match writeTo; renumbering them to 0 and 1 would stop this class
		// reading data encoded with the current layout.
		seqid = jceinputstream.read(seqid, 1, true);
		res = jceinputstream.read(res, 2, true);
	}

	public void writeTo(JceOutputStream jceoutputstream) {

		jceoutputstream.write(seqid, 1);
		jceoutputstream.write(res, 2);
	}

	public GalroDorRes(int seq, int result) {

		seqid = 0;
		res = 0;
		seqid = seq;
		res = result;
	}
}
