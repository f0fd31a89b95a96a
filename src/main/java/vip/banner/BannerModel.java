/*
 * Mutable banner record with public fields and no validation or defaults, so strings start null;
 * toString prints every field, labelling bannerId as id, imageUrl as image, linkUrl as link and
 * vip as isVIP.
 */
package vip.banner;

public class BannerModel {
	public int bannerId;
	public String name;
	public String imageUrl;
	public String linkUrl;
	public int jumpType;
	public int vipType;
	public boolean vip;
	public int actType;

	public String toString() {
		return "BannerModel{" +
				"id=" + bannerId +
				", name='" + name + '\'' +
				", image='" + imageUrl + '\'' +
				", link='" + linkUrl + '\'' +
				", jumpType=" + jumpType +
				", vipType=" + vipType +
				", isVIP=" + vip +
				", actType=" + actType +
				'}';
	}
}
