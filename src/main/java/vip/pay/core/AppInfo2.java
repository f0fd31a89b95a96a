package vip.pay.core;

/**
 * Host configuration passed to VipManager.init; a non-empty getPackageName is handed to
 * APMidasPayAPI.setPath. The SDK's pages pick the type 2 / type 3 values by the page kind
 * (privilege count, meal type, login type, popup count); any other kind uses the default ones.
 */
public interface AppInfo2
{
	Class<?> getPageClass();
	
	int getVersion();
	int getBuildNo();
	int getChannel();
	int getProductId();
	int getMealType2ProductId();
	int getMealType3ProductId();
	/** Channel of the coupon queries and claims. */
	int getDefaultChannel();
	int getChannelForType2();
	int getChannelForType3();
	/** channel_id of the product list request. */
	int getChannelId();
	int getMealType2ChannelId();
	int getMealType3ChannelId();
	/** Key of the privilege pack request. */
	int getQueryKey();
	
	String getPackageName();
	String getWxAppId();
	/** Scene of the coupon queries and claims. */
	String getDefaultScene();
	String getSceneForType2();
	String getSceneForType3();
}
