/*
 * Holds one welfare item: an id, icon, titles, jump and coupon addresses, a view id and a price.
 */
package app.welfare;

public class WelfareItemModel {
    public int id;
    public String iconUrl;
    public String title;
    public String subTitle;
    public String jumpUrl;
    public String couponUrl;
    public int viewId;
    /**
     * An int, unlike the double prices in ProductInfo.
     */
    public int price;

    /**
     * Prints every field under its own name.
     */
    @Override
    public String toString() {
        return "WelfareItemModel{" +
                "id=" + id +
                ", iconUrl='" + iconUrl + '\'' +
                ", title='" + title + '\'' +
                ", subTitle='" + subTitle + '\'' +
                ", jumpUrl='" + jumpUrl + '\'' +
                ", couponUrl='" + couponUrl + '\'' +
                ", viewId=" + viewId +
                ", price=" + price +
                '}';
    }
}
