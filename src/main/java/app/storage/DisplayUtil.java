/*
 * Reads the screen's pixel size from the application context's DisplayMetrics and caches both
 * dimensions in static fields, so the first call to either getter fills both for later calls.
 */
package app.storage;

import android.util.DisplayMetrics;

import common.foundation.platform.app.base.context.AppContextHolder;

public class DisplayUtil {

	static private int screenHeight=0;
	static private int screenWidth=0;
	
	public static int getScreenHeight()
	{
		// Zero means "not read yet", so metrics that report zero are read again on every call.
		if(screenHeight==0)
		{
			DisplayMetrics metrics = AppContextHolder.context.getResources().getDisplayMetrics();
			screenHeight=metrics.heightPixels;
			screenWidth=metrics.widthPixels;
			float screenDensity =metrics.density;
			return screenHeight;
		}
		return screenHeight;	
	}
	public static int getScreenWidth()
	{
		if(screenWidth==0)
		{
			DisplayMetrics metrics = AppContextHolder.context.getResources().getDisplayMetrics();
			screenHeight=metrics.heightPixels;
			screenWidth=metrics.widthPixels;
			float screenDensity =metrics.density;
			return screenWidth;			
		}
		return screenWidth;	
	}	
}
