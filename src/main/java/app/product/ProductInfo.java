/*
 * Plain data record for one product offer as delivered from the product repository. It holds
 * duration, names and text, prices, renewal and default flags, id strings, campaign text, skin and
 * colour strings, and int flags. Nothing here validates or derives values, and toString prints
 * every field.
 */
package app.product;

public class ProductInfo {
    public int month; 					//产品月数
    public String name; 					//产品名称
    public String label; 					//产品标签
    public String desc; 					//产品说明
    /**
     * Prices are doubles, so toString shows them in Java's double form, such as 30.0.
     */
    public double oldPrice; 			//旧价格
    public double price; 				//现价
    public boolean isContinuous; 		//是否连续包月
    public boolean isDefault; 			//是否默认套餐
    /**
     * The three m-prefixed strings are kept as given; nothing here parses them.
     */
    public String mService;
    public String mOffer;
    public String mProduct;
    public boolean isAutoRenew; 			//是否开启自动续费
    public String version; 				//版本号
    /**
     * Held as text, not as a number like the price fields.
     */
    public String discount;
    public String btnDoc;
    public int rank;
    public String hightVersion;
    public String groupId;
    public double actPrice; 			//活动价格
    public String actTitle; 				//活动标题
    public String actDesc; 				//活动文案
    public String mealType; 				//套餐类型
    public String selectSkin; 			//选中状态皮肤
    public String unSelectSkin; 			//未选中状态皮肤
    public String btnSkin;				//按钮状态皮肤
    public String priceColor;			//价格颜色
    public String btnTextColor;			//按钮文本颜色
    /**
     * These three are ints rather than booleans, so any value can be stored.
     */
    public int isNewUser;				//是否是新手套餐
    public int isShowLiSheng;			//是否显示立省
    public int signWay;					//签约方式
    public String showSource;
    public String interestPoint;

    /**
     * Lists all fields in declaration order under their own names, with strings quoted and nulls
     * shown as null.
     */
    @Override
    public String toString() {
        return "ProductInfo{" +
                "month=" + month +
                ", name='" + name + '\'' +
                ", label='" + label + '\'' +
                ", desc='" + desc + '\'' +
                ", oldPrice=" + oldPrice +
                ", price=" + price +
                ", isContinuous=" + isContinuous +
                ", isDefault=" + isDefault +
                ", mService='" + mService + '\'' +
                ", mOffer='" + mOffer + '\'' +
                ", mProduct='" + mProduct + '\'' +
                ", isAutoRenew=" + isAutoRenew +
                ", version='" + version + '\'' +
                ", discount='" + discount + '\'' +
                ", btnDoc='" + btnDoc + '\'' +
                ", rank=" + rank +
                ", hightVersion='" + hightVersion + '\'' +
                ", groupId='" + groupId + '\'' +
                ", actPrice=" + actPrice +
                ", actTitle='" + actTitle + '\'' +
                ", actDesc='" + actDesc + '\'' +
                ", mealType='" + mealType + '\'' +
                ", selectSkin='" + selectSkin + '\'' +
                ", unSelectSkin='" + unSelectSkin + '\'' +
                ", btnSkin='" + btnSkin + '\'' +
                ", priceColor='" + priceColor + '\'' +
                ", btnTextColor='" + btnTextColor + '\'' +
                ", isNewUser=" + isNewUser +
                ", isShowLiSheng=" + isShowLiSheng +
                ", signWay=" + signWay +
                ", showSource='" + showSource + '\'' +
                ", interestPoint='" + interestPoint + '\'' +
                '}';
    }
}
