/*
 * Holds the reply to a coin exchange under JCE tags 0 to 3: a result code, both resulting balances
 * and the amount of the second coin added.
 */
package MCoin;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

public final class CoinExchgResp extends JceStruct
{
	public int ret = 0; // 返回值

	public int coin1Total = 0; // coin1当前积分总额

	public int coin2Total = 0; // coin2当前积分总额

	public int coin2Added = 0; // 新增的coin2

	public CoinExchgResp()
	{
	}

	public void readFrom(JceInputStream _is)
	{
		// Only ret is required, so a bare reply carrying just tag 0 still decodes and leaves the
		// other fields at their current values.
		this.ret = _is.read(this.ret, 0, true);
		this.coin1Total = _is.read(this.coin1Total, 1, false);
		this.coin2Total = _is.read(this.coin2Total, 2, false);
		this.coin2Added = _is.read(this.coin2Added, 3, false);
	}

	public void writeTo(JceOutputStream _os)
	{
		_os.write(this.ret, 0);
		_os.write(this.coin1Total, 1);
		_os.write(this.coin2Total, 2);
		_os.write(this.coin2Added, 3);
	}

	public CoinExchgResp(int ret, int coin1Total, int coin2Total, int coin2Added)
	{
		this.ret = ret;
		this.coin1Total = coin1Total;
		this.coin2Total = coin2Total;
		this.coin2Added = coin2Added;
	}

}
