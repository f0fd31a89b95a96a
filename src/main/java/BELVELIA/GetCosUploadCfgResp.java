/*
 * Response pairing a result code at JCE tag 0 with a CosUploadCfg at tag 1. readFrom requires
 * both, and writeTo writes both without null checks.
 */
package BELVELIA;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

// Referenced classes of package BELVELIA:
//            CosUploadCfg

public final class GetCosUploadCfgResp extends JceStruct
{
	public GetCosUploadCfgResp()
	{
		retCode = 0;
		cosUploadCfg = null;
	}

	public void readFrom(JceInputStream jceinputstream)
	{
		retCode = jceinputstream.read(retCode, 0, true);
		cosUploadCfg = (CosUploadCfg)jceinputstream.read(defaultCosUploadCfg, 1, true);
	}

	public void writeTo(JceOutputStream jceoutputstream)
	{
		jceoutputstream.write(retCode, 0);
		jceoutputstream.write(cosUploadCfg, 1);
	}

	public GetCosUploadCfgResp(int retCode, CosUploadCfg cosUploadCfg)
	{
		this.retCode = retCode;
		this.cosUploadCfg = cosUploadCfg;
	}

	public int retCode;
	public CosUploadCfg cosUploadCfg;
	static int defaultRetCode;
	/**
	 * Created when the class loads and passed to the reader as the type template for tag 1.
	 */
	static CosUploadCfg defaultCosUploadCfg = new CosUploadCfg();

}
