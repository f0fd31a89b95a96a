/*
 * Decides which view receives the ad's click listener. Without a button, the whole splash view is
 * clickable. With one, the container's bottom margin becomes 16% of screen height: 1920 px gives
 * 307, truncated from 307.2. A button is then inflated into the container and given the ad's text
 * when that text is non-empty. buttonClickType 1 makes only the button clickable and clears the
 * splash view's listener. Any other value keeps the click on the whole view, and the button gets
 * no listener.
 */
package com.tencent.ep.splashAD.inner;

import android.app.Activity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.tencent.ep.splashAD.R;
import com.tencent.ep.splashAD.adpublic.AdButtonView;
import com.tencent.qqpim.discovery.AdDisplayModel;

public class AdButtonUtil {

    public static void checkAndShowButton(Activity activity, AdDisplayModel adModel, ADSplashBaseView adSplashBaseView,
                                           ViewGroup adButtonContainer, View.OnClickListener listener) {
        if (adModel.hasButton) {
            // The container's params must be RelativeLayout.LayoutParams or the cast throws
            // ClassCastException; the margin is changed on that existing params object.
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) adButtonContainer.getLayoutParams();
            layoutParams.bottomMargin = (int) (ScreenUtil.getScreenHeight() * 0.16);

            AdButtonView adButtonView = (AdButtonView) LayoutInflater.from(activity).inflate(R.layout.ad_button_view, null);
            adButtonContainer.addView(adButtonView);

            if (! TextUtils.isEmpty(adModel.buttonText)) {
                adButtonView.setText(adModel.buttonText);
            }

            if (adModel.buttonClickType == 1) {
                adSplashBaseView.setOnClickListener(null);
                adButtonView.setOnClickListener(listener);
            } else {
                adSplashBaseView.setOnClickListener(listener);
            }
        } else {
            adSplashBaseView.setOnClickListener(listener);
        }
    }
}
