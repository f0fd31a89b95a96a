/*
 * Holds a request to turn an amount of one coin type into another on one account, encoded as a JCE
 * struct under tags 0 to 4.
 */
package MCoin;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

public final class CoinExchgReq extends JceStruct
{
	public int product = 0;

	public long accountId = 0L;

	public int coinType1 = 0; // 币种1 默认为0

	public int coin1 = 0;

	public int coinType2 = 0; // 币种2 默认为0

	public CoinExchgReq()
	{
	}

	public void readFrom(JceInputStream _is)
	{
		// Both product and accountId are required, so a stream missing either tag makes readFrom
		// throw. The coin fields are optional.
		this.product = _is.read(this.product, 0, true);
		this.accountId = _is.read(this.accountId, 1, true);
		this.coinType1 = _is.read(this.coinType1, 2, false);
		this.coin1 = _is.read(this.coin1, 3, false);
		this.coinType2 = _is.read(this.coinType2, 4, false);
	}

	public void writeTo(JceOutputStream _os)
	{
		_os.write(this.product, 0);
		_os.write(this.accountId, 1);
		_os.write(this.coinType1, 2);
		_os.write(this.coin1, 3);
		_os.write(this.coinType2, 4);
	}

	public CoinExchgReq(int product, long accountId, int coinType1, int coin1, int coinType2)
	{
		this.product = product;
		this.accountId = accountId;
		this.coinType1 = coinType1;
		this.coin1 = coin1;
		this.coinType2 = coinType2;
	}

}
