/*
 * Describes one rule as two required strings, ruleName and data at JCE tags 0 and 1, followed by
 * five optional ints at tags 2 to 6. It is the element type of GetTransferNewMachineReq's ruleData
 * list, whose static prototype holds a default instance for decoding.
 */
package NORVANO;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

public final class TransferNewMachineRuleItem extends JceStruct {

	static int cache_op;
	static int cache_valueFlag;

	public String ruleName;
	public String data;
	public int op;
	public int threshold;
	public int isEssential;
	public int timeType;
	public int valueFlag;

	public TransferNewMachineRuleItem() {
		this.ruleName = "";
		this.data = "";
		this.op = 0;
		this.threshold = 0;
		this.isEssential = 0;
		this.timeType = 0;
		this.valueFlag = 0;
	}

	@Override
	public void readFrom(final JceInputStream jceInputStream) {
		this.ruleName = jceInputStream.readString(0, true);
		this.data = jceInputStream.readString(1, true);
		// Each optional int read passes the current field as its fallback, so a missing tag keeps
		// 0 after the default constructor. For example, a stream holding only tags 0, 1 and 3 sets
		// threshold and leaves op, isEssential, timeType and valueFlag at 0.
		this.op = jceInputStream.read(this.op, 2, false);
		this.threshold = jceInputStream.read(this.threshold, 3, false);
		this.isEssential = jceInputStream.read(this.isEssential, 4, false);
		this.timeType = jceInputStream.read(this.timeType, 5, false);
		this.valueFlag = jceInputStream.read(this.valueFlag, 6, false);
	}

	@Override
	public void writeTo(final JceOutputStream jceOutputStream) {
		jceOutputStream.write(this.ruleName, 0);
		jceOutputStream.write(this.data, 1);
		jceOutputStream.write(this.op, 2);
		jceOutputStream.write(this.threshold, 3);
		jceOutputStream.write(this.isEssential, 4);
		jceOutputStream.write(this.timeType, 5);
		jceOutputStream.write(this.valueFlag, 6);
	}

	public TransferNewMachineRuleItem(final String ruleName, final String data, final int op, final int threshold, final int isEssential, final int timeType, final int valueFlag) {
		this.ruleName = "";
		this.data = "";
		this.op = 0;
		this.threshold = 0;
		this.isEssential = 0;
		this.timeType = 0;
		this.valueFlag = 0;
		this.ruleName = ruleName;
		this.data = data;
		this.op = op;
		this.threshold = threshold;
		this.isEssential = isEssential;
		this.timeType = timeType;
		this.valueFlag = valueFlag;
	}
}
