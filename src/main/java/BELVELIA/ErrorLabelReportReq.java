/*
 * Pairs a MobileInfo with two RelationResult values, errorLabel and realLabel, as JCE tags 0 to 2,
 * all required when read.
 */
package BELVELIA;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

public final class ErrorLabelReportReq extends JceStruct
{
	public ErrorLabelReportReq()
	{
		mobileInfo = null;
		errorLabel = null;
		realLabel = null;
	}

	public ErrorLabelReportReq(MobileInfo mobileInfo, RelationResult errorLabel, RelationResult realLabel)
	{
		this.mobileInfo = mobileInfo;
		this.errorLabel = errorLabel;
		this.realLabel = realLabel;
	}

	public void writeTo(JceOutputStream _os)
	{
		// All three fields are written with no null check, so the default constructor's nulls must
		// be replaced before writeTo.
		_os.write(mobileInfo, 0);
		_os.write(errorLabel, 1);
		_os.write(realLabel, 2);
	}

	public void readFrom(JceInputStream _is)
	{
		mobileInfo = (MobileInfo)_is.read(cache_mobileInfo, 0, true);
		// Both labels share the RelationResult type but each has its own template instance.
		errorLabel = (RelationResult)_is.read(cache_errorLabel, 1, true);
		realLabel = (RelationResult)_is.read(cache_realLabel, 2, true);
	}

	public MobileInfo mobileInfo;
	public RelationResult errorLabel;
	public RelationResult realLabel;
	static MobileInfo cache_mobileInfo = new MobileInfo();
	static RelationResult cache_errorLabel = new RelationResult();
	static RelationResult cache_realLabel = new RelationResult();

}
