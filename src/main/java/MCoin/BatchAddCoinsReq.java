/*
 * Converts a request to credit a list of CoinRec entries to one account in a single call. It
 * matches AddCoinReq, except that tag 1 carries a list instead of one record.
 */
package MCoin;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

import java.util.ArrayList;

public final class BatchAddCoinsReq extends JceStruct
{
	public long accountId = 0L;

	public ArrayList<CoinRec> data = null;

	public int coinType = 0; // 币种 默认为0

	public BatchAddCoinsReq()
	{
	}

	public void readFrom(JceInputStream _is)
	{
		this.accountId = _is.read(this.accountId, 0, true);
		this.data = (ArrayList<CoinRec>) _is.read(cache_data, 1, false);
		this.coinType = _is.read(this.coinType, 2, false);
	}

	public void writeTo(JceOutputStream _os)
	{
		_os.write(this.accountId, 0);
		if (this.data != null)
		{
			_os.write(this.data, 1);
		}
		_os.write(this.coinType, 2);
	}

	static ArrayList<CoinRec> cache_data;
	static
	{
		// The template list holds one blank CoinRec so the reader has an element to take the
		// element type from, because the ArrayList's generic type is erased at run time.
		cache_data = new ArrayList<CoinRec>();
		CoinRec rec = new CoinRec();
		cache_data.add(rec);
	}

	public BatchAddCoinsReq(long accountId, ArrayList<CoinRec> data, int coinType)
	{
		this.accountId = accountId;
		this.data = data;
		this.coinType = coinType;
	}

}
