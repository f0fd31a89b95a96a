/*
 * Wraps PackageManager lookups: checking whether a package is installed, reading this app's own
 * package name and starting another app's launcher activity.
 */
package vip.pay;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.text.TextUtils;

public class PackageUtils{

	/**
	 * Any lookup failure, including a package that is not installed, yields null.
	 */
	private static PackageInfo getPackageInfoOrNull(Context context, final String packageName){
		PackageInfo info = null;
		try{
			info = context.getPackageManager().getPackageInfo(packageName, 0);
		}catch (Throwable t){

		}
		return info;
	}
	
	/**
	 * Returns an empty string if the lookup fails.
	 */
	public static synchronized String getPackageName(Context context) {
        String packageName = "";
  
        try {
            PackageInfo pinfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            packageName = pinfo.packageName;
        } catch (Exception e) {
            e.printStackTrace();
        }
        
        return packageName;
    }


	public static boolean isInstalled(Context context, final String packageName){

		if(TextUtils.isEmpty(packageName)){
			return false;
		}

		final PackageInfo info = getPackageInfoOrNull(context, packageName);

		if(info != null){
			return true;
		}

		return false;
	}
	
	/**
	 * Does nothing when the package has no launch intent; NEW_TASK lets the start work from a
	 * context that is not an activity.
	 */
	public static void launchApp(final Context context, String packageName){
			Intent intent = context.getPackageManager().getLaunchIntentForPackage(packageName);
			if(intent != null){
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				context.startActivity(intent);
			}
	}
}
