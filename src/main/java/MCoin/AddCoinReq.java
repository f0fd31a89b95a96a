/*
 * Converts a request to credit one CoinRec to an account to and from the JCE tagged binary form.
 * readFrom and writeTo must use the same tags, 0 to 2. Only the account id is required when
 * reading.
 */
package MCoin;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

public final class AddCoinReq extends JceStruct
{
	public long accountId = 0L;

	public CoinRec data = null;

	public int coinType = 0; // 币种 默认为0

	public AddCoinReq()
	{
	}

	public void readFrom(JceInputStream _is)
	{
		this.accountId = _is.read(this.accountId, 0, true);
		this.data = (CoinRec) _is.read(cache_data, 1, false);
		this.coinType = _is.read(this.coinType, 2, false);
	}

	public void writeTo(JceOutputStream _os)
	{
		_os.write(this.accountId, 0);
		// A null record is left out, so tag 1 is simply absent from the stream.
		if (this.data != null)
		{
			_os.write(this.data, 1);
		}
		_os.write(this.coinType, 2);
	}

	static CoinRec cache_data;
	static
	{
		cache_data = new CoinRec();
	}

	public AddCoinReq(long accountId, CoinRec data, int coinType)
	{
		this.accountId = accountId;
		this.data = data;
		this.coinType = coinType;
	}

}
