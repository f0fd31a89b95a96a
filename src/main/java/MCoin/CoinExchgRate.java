/*
 * Holds an exchange rate reply under JCE tags 0 to 4: a result code and two pairs of coin type and
 * amount. Only ret is required.
 */
package MCoin;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

public final class CoinExchgRate extends JceStruct
{
	public int ret = 0; // 返回值

	public int coinType1 = 0; // 币种1 默认为0

	public int coin1 = 0;

	public int coinType2 = 0; // 币种2 默认为0

	public int coin2 = 0;

	public CoinExchgRate()
	{
	}

	public void readFrom(JceInputStream _is)
	{
		this.ret = _is.read(this.ret, 0, true);
		this.coinType1 = _is.read(this.coinType1, 1, false);
		// Each amount follows its coin type, tags 1 and 2 for the first coin and tags 3 and 4 for
		// the second. The code itself does no conversion between them.
		this.coin1 = _is.read(this.coin1, 2, false);
		this.coinType2 = _is.read(this.coinType2, 3, false);
		this.coin2 = _is.read(this.coin2, 4, false);
	}

	public void writeTo(JceOutputStream _os)
	{
		_os.write(this.ret, 0);
		_os.write(this.coinType1, 1);
		_os.write(this.coin1, 2);
		_os.write(this.coinType2, 3);
		_os.write(this.coin2, 4);
	}

	public CoinExchgRate(int ret, int coinType1, int coin1, int coinType2, int coin2)
	{
		this.ret = ret;
		this.coinType1 = coinType1;
		this.coin1 = coin1;
		this.coinType2 = coinType2;
		this.coin2 = coin2;
	}

}
