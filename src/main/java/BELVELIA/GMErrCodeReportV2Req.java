/*
 * Batches error report items behind one MobileInfo as required JCE tags 0 and 1. It builds its
 * decode templates lazily on the first readFrom instead of at class load.
 */
package BELVELIA;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

import java.util.ArrayList;

public final class GMErrCodeReportV2Req extends JceStruct
{

	public GMErrCodeReportV2Req()
	{
		mobileInfo = null;
		list = null;
	}

	public void writeTo(JceOutputStream _os)
	{
		_os.write(mobileInfo, 0);
		_os.write(list, 1);
	}

	public void readFrom(JceInputStream _is)
	{
		if(cache_mobileInfo == null)
			cache_mobileInfo = new MobileInfo();
		mobileInfo = (MobileInfo)_is.read(cache_mobileInfo, 0, true);
		// The template list gets its one element before being assigned to the volatile field, so
		// that field never holds an empty list.
		if(cache_list == null)
		{
			ArrayList<ErrCodeReportItem> _tmp_list = new ArrayList<ErrCodeReportItem>();
			ErrCodeReportItem _tmp_ErrCodeReportItem = new ErrCodeReportItem();
			_tmp_list.add(_tmp_ErrCodeReportItem);
			cache_list = _tmp_list;
		}
		list = (ArrayList<ErrCodeReportItem>)_is.read(cache_list, 1, true);
	}

	public MobileInfo mobileInfo;
	public ArrayList<ErrCodeReportItem> list;
	static MobileInfo cache_mobileInfo;
	static volatile ArrayList<ErrCodeReportItem> cache_list;
}
