/*
 * Turns UI button ids and numeric filter ids into the fixed string names declared as constants
 * here. getShareType picks a share name from a clicked button id plus a flag. getFilterName picks
 * a filter name from an integer id. Both are static lookups that fall back to a default when
 * nothing matches.
 */
package BELVELIA;

import com.tencent.gallerymanager.R;

import java.io.Serializable;

public final class ShareFilterNames implements Serializable {

	public static final String _SHARE_WXAPPF = "share_wxappf";

	public static final String _SHARE_WXAPPPYQ = "share_wxapppyq";

	public static final String _SHARE_WXPYQ = "share_wxpyq";

	public static final String _SHARE_QQF = "share_qqf";

	public static final String _SHARE_GROUPF = "share_groupf";

	public static final String _SHARE_WXF = "share_wxf";

	public static final String _FILTER_AI = "filter_ai";

	public static final String _FILTER_DJ = "filter_dj";
	public static final String _FILTER_HB = "filter_hb";
	public static final String _FILTER_HY = "filter_hy";
	public static final String _FILTER_JP = "filter_jp";
	public static final String _FILTER_LD = "filter_ld";
	public static final String _FILTER_LL = "filter_ll";
	public static final String _FILTER_RG = "filter_rg";
	public static final String _FILTER_SM = "filter_sm";

	public static final String _FILTER_ORG = "filter_org";

	/**
	 * Only the timeline button looks at shareWxApp: (ly_share_wxtimeline, true) gives
	 * share_wxapppyq, and (ly_share_wxtimeline, false) gives share_wxpyq.
	 */
	public static String getShareType(int btnId, boolean shareWxApp) {

		if (btnId == R.id.ly_share_wxtimeline) {
			if (shareWxApp) {
				return _SHARE_WXAPPPYQ;
			} else {
				return _SHARE_WXPYQ;
			}

		} else if (btnId == R.id.ly_share_qqsession) {
			return _SHARE_QQF;
		} else if (btnId == R.id.ly_share_mini_programe) {
			return _SHARE_WXAPPF;
		}
		// Any other id, including ones not listed above, falls back to share_wxf.
		return _SHARE_WXF;
	}

	// Maps a filter id to its name; unknown ids map to filter_org.
	public static String getFilterName(int inUseSource) {
		switch (inUseSource) {
		case 123:
			return _FILTER_HY;
		case 122:
			return _FILTER_SM;
		case 120:
			return _FILTER_RG;
		case 116:
			return _FILTER_JP;
		// Two ids, 106 and 115, share the filter_hb name.
		case 106:
		case 115:
			return _FILTER_HB;
		case 105:
			return _FILTER_LD;
		case 124:
			return _FILTER_LL;
		case 125:
			return _FILTER_DJ;
		case 1:
			return _FILTER_AI;
		}
		return _FILTER_ORG;
	}

}
