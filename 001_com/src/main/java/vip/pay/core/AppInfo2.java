package vip.pay.core;

/**
 * Host configuration passed to VipManager.init; a non-empty getPackageName is handed to
 * APMidasPayAPI.setPath.
 */
public interface AppInfo2
{
	Class<?> getPageClass();
	
	int getVersion();
	int getLayoutRes();
	int getTheme();
	int getOrientation();
	int getEnvironment();
	int getRegion();
	int getType();
	int getProductId();
	int getOfferType();
	int getAppId();
	int getPayType();
	int getPlatform();
	int getChannel();
	
	String getPackageName();
	String getAppKey();
	String getOpenId();
	String getAccessToken();

	String getLanguage();
}
