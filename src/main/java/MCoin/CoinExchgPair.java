/*
 * Holds a pair of coin types under JCE tags 0 and 1. Both tags are optional on read, so an empty
 * struct decodes to the values the fields already hold, 0 on a new object.
 */
package MCoin;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

public final class CoinExchgPair extends JceStruct
{
	public int coinType1 = 0; // 币种 默认为0

	public int coinType2 = 0; // 币种 默认为0

	public CoinExchgPair()
	{
	}

	public void readFrom(JceInputStream _is)
	{
		this.coinType1 = _is.read(this.coinType1, 0, false);
		this.coinType2 = _is.read(this.coinType2, 1, false);
	}

	public void writeTo(JceOutputStream _os)
	{
		_os.write(this.coinType1, 0);
		_os.write(this.coinType2, 1);
	}

	public CoinExchgPair(int coinType1, int coinType2)
	{
		this.coinType1 = coinType1;
		this.coinType2 = coinType2;
	}

}
