/*
 * Mutable record of one display coupon, with every field defaulted to zero or an empty string so
 * none starts null. Nothing in the class interprets or checks the values; it only stores them, and
 * ShowCouponListCallback delivers lists of these records.
 */
package vip.coupon;

public class ShowCoupon {
	public int couponId = 0;
	public String couponName = "";
	public int sceneId = 0;
	public int status = 0;
	public String groupId = "";
	public String remark = "";
	/**
	 * All timestamps here are longs defaulting to 0L, and this class never compares or converts
	 * them.
	 */
	public long createTime = 0L;
	public long updateTime = 0L;
	public long effectTime = 0L;
	public long loseEffectTime = 0L;
	/**
	 * product, couponType, platforms, expireType and expireDay are plain ints whose meaning this
	 * class does not define.
	 */
	public int product = 0;
	public int couponType = 0;
	public int platforms = 0;
	public String doc1 = "";
	public String doc2 = "";
	public String doc3 = "";
	public String pic1 = "";
	public String pic2 = "";
	public String pic3 = "";
	public long expireTime = 0L;
	public double discountOn = 0D;
	public double amount = 0D;
	public int expireType = 0;
	public int expireDay = 0;
	public String doc4 = "";
	public String leftBtnDoc = "";
	public String rightBtnDoc = "";

	/**
	 * Printed labels differ from field names (couponId prints as id, couponType as type, doc1 as
	 * doc_1, loseEffectTime as lose_effect_time), which matters when matching log output back to
	 * fields.
	 */
	public String toString() {
		return "ShowCoupon{" +
				"id=" + couponId +
				", name='" + couponName + '\'' +
				", scene_id=" + sceneId +
				", status=" + status +
				", group_id='" + groupId + '\'' +
				", remark='" + remark + '\'' +
				", create_time=" + createTime +
				", update_time=" + updateTime +
				", effect_time=" + effectTime +
				", lose_effect_time=" + loseEffectTime +
				", product=" + product +
				", type=" + couponType +
				", platforms=" + platforms +
				", doc_1='" + doc1 + '\'' +
				", doc_2='" + doc2 + '\'' +
				", doc_3='" + doc3 + '\'' +
				", pic_1='" + pic1 + '\'' +
				", pic_2='" + pic2 + '\'' +
				", pic_3='" + pic3 + '\'' +
				", expire_time=" + expireTime +
				", discount_on=" + discountOn +
				", amount=" + amount +
				", expire_type=" + expireType +
				", expire_day=" + expireDay +
				", doc_4='" + doc4 + '\'' +
				", leftBtnDoc='" + leftBtnDoc + '\'' +
				", rightBtnDoc='" + rightBtnDoc + '\'' +
				'}';
	}
}
