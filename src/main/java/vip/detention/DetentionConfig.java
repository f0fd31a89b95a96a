/*
 * Record passed to DetentionHelper.DetentionCallback.onDetention, holding a title, a subtitle,
 * four icon and doc string pairs, a guide string, two button labels and two int limits. The fields
 * have no initial values, so strings start null and ints zero until filled. toString prints every
 * field under snake_case labels.
 */
package vip.detention;

public class DetentionConfig {
	public String detentionTitle;
	/**
	 * toString prints this under the label detention_sec_title, not a name derived from the field.
	 */
	public String detentionSubTitle;
	public String detentionIcon1;
	public String detentionDoc1;
	public String detentionIcon2;
	public String detentionDoc2;
	public String detentionIcon3;
	public String detentionDoc3;
	public String detentionIcon4;
	public String detentionDoc4;
	public String detentionGuide;
	public String rejectBtn;
	public String payBtn;
	/**
	 * Both limits are only stored here; this class does no counting or timing against them.
	 */
	public int dayPopupTimes;
	public int popupTimeMinGap;

	public String toString() {
		return "DetentionConfig{" +
				"detention_title='" + detentionTitle + '\'' +
				", detention_sec_title='" + detentionSubTitle + '\'' +
				", detention_icon1='" + detentionIcon1 + '\'' +
				", detention_doc1='" + detentionDoc1 + '\'' +
				", detention_icon2='" + detentionIcon2 + '\'' +
				", detention_doc2='" + detentionDoc2 + '\'' +
				", detention_icon3='" + detentionIcon3 + '\'' +
				", detention_doc3='" + detentionDoc3 + '\'' +
				", detention_icon4='" + detentionIcon4 + '\'' +
				", detention_doc4='" + detentionDoc4 + '\'' +
				", detention_guide='" + detentionGuide + '\'' +
				", reject_btn='" + rejectBtn + '\'' +
				", pay_btn='" + payBtn + '\'' +
				", day_popup_times=" + dayPopupTimes +
				", popup_time_min_gap=" + popupTimeMinGap +
				'}';
	}
}
