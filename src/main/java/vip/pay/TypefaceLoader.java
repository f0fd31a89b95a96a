/*
 * Lazily loads the Tnum.ttf font from the app's assets and caches it in a static field for reuse.
 */
package vip.pay;

import android.graphics.Typeface;

import vip.pay.core.VipManager;

public class TypefaceLoader {
	private static Typeface typeface;
	public static Typeface getTypeface() {
		try {
			if (typeface == null) {
				typeface = Typeface.createFromAsset(VipManager.getInstance().getAppContext().getAssets(),"Tnum.ttf");
			}
		}catch(Throwable e) {
			e.printStackTrace();
		}
		return typeface;
	}
}
