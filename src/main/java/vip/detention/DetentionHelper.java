/*
 * Hands a DetentionCallback to DetentionLoader.loadDetention; the callback reports a popup count
 * through getPopupCount and receives an int code with the loaded DetentionConfig.
 */
package vip.detention;

import vip.pay.DetentionLoader;

public class DetentionHelper {

	public static void showDetentionDialog(final DetentionCallback callback) {
		DetentionLoader.loadDetention(callback);
	}

	public interface DetentionCallback {
		int getPopupCount();
		void onDetention(int ac, DetentionConfig detention);
	}
}
