/*
 * Response carrying a result code, a CosSignKeyConfig and a key byte array at JCE tags 0 to 2.
 * readFrom requires all three, and writeTo writes them without null checks.
 */
package BELVELIA;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

// Referenced classes of package BELVELIA:
//            CosSignKeyConfig

public final class GetCosSignConfigResp extends JceStruct
{
	static int defaultRetcode;
	static CosSignKeyConfig defaultConfig;
	static byte defaultEncryptKey[];
	public int retcode;
	public CosSignKeyConfig config;
	public byte encryptKey[];

	public GetCosSignConfigResp()
	{
		retcode = 0;
		config = null;
		encryptKey = null;
	}

	public void readFrom(JceInputStream jceinputstream)
	{
		retcode = jceinputstream.read(retcode, 0, true);
		config = (CosSignKeyConfig)jceinputstream.read(defaultConfig, 1, true);
		encryptKey = jceinputstream.read(defaultEncryptKey, 2, true);
	}

	public void writeTo(JceOutputStream jceoutputstream)
	{
		jceoutputstream.write(retcode, 0);
		jceoutputstream.write(config, 1);
		jceoutputstream.write(encryptKey, 2);
	}

	public GetCosSignConfigResp(int retcode, CosSignKeyConfig config, byte encryptKey[])
	{
		this.retcode = retcode;
		this.config = config;
		this.encryptKey = encryptKey;
	}

	static 
	{
		// These shared static defaults are type templates for the reader: a config instance for
		// tag 1 and a one-byte array marking tag 2 as bytes.
		defaultConfig = new CosSignKeyConfig();
		defaultEncryptKey = new byte[1];
		defaultEncryptKey[0] = 0;
	}
}
