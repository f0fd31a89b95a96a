/*
 * Converts a rule id and data version to JCE tags 0 and 1 and back. The rule id must be present on
 * read; a missing version leaves ver unchanged.
 */
package MCoin;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

public final class CSGetTaskRules extends JceStruct
{
	public long rule_id = 0L;

	public short ver = 0;

	public CSGetTaskRules()
	{
	}

	public void readFrom(JceInputStream _is)
	{
		this.rule_id = _is.read(this.rule_id, 0, true);
		this.ver = _is.read(this.ver, 1, false);
	}

	public void writeTo(JceOutputStream _os)
	{
		_os.write(this.rule_id, 0);
		_os.write(this.ver, 1);
	}

	public CSGetTaskRules(long rule_id, short ver)
	{
		this.rule_id = rule_id;
		this.ver = ver;
	}

}
