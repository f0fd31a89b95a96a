/*
 * Response struct with a result code, a status value and a RelationResult list under tags 0 to 2.
 * All three are required on read and are written in tag order.
 */
package BELVELIA;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

import java.util.ArrayList;

public final class GetRelationAnalysisResp extends JceStruct {

	static int cache_retcode;
	static ArrayList<RelationResult> cache_resultList;

	public int retcode = 0;

	/**
	 * Decoded as a plain int; this class gives its values no meaning.
	 */
	public int status = 0;

	public ArrayList<RelationResult> resultList = null;

	public GetRelationAnalysisResp() {
	}

	public void readFrom(JceInputStream jceinputstream) {
		retcode = jceinputstream.read(retcode, 0, true);
		status = jceinputstream.read(status, 1, true);
		resultList = (ArrayList) jceinputstream.read(cache_resultList, 2, true);
	}

	public void writeTo(JceOutputStream jceoutputstream) {
		jceoutputstream.write(retcode, 0);
		jceoutputstream.write(status, 1);
		jceoutputstream.write(resultList, 2);
	}

	public GetRelationAnalysisResp(int retcode, int status, ArrayList<RelationResult> resultList) {
		this.retcode = retcode;
		this.status = status;
		this.resultList = resultList;
	}

	static {
		// The template list must hold one RelationResult so that read knows how to decode each
		// element of tag 2.
		cache_resultList = new ArrayList<>();
		RelationResult relationresult = new RelationResult();
		cache_resultList.add(relationresult);
	}
}
