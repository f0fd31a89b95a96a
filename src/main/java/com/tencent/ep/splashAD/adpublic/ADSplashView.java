/*
 * Shows an image splash ad inside a caller-supplied root view and turns clicks into jumps or
 * AdSlot click handling. setMetaData stores the AdSlot and parses festival data for the festival
 * style. It then passes the model and listener to the base class, shows the bitmap, attaches the
 * view, adds the logo and lets AdButtonUtil add a button. The click listener branches on the
 * model's styleId, and each branch that acts dismisses the splash through the base class.
 */
package com.tencent.ep.splashAD.adpublic;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.tencent.ep.splashAD.R;
import com.tencent.ep.splashAD.adpublic.SplashADListener.StyleID;
import com.tencent.ep.splashAD.inner.ADSplashBaseView;
import com.tencent.ep.splashAD.inner.AdButtonUtil;
import com.tencent.qqpim.discovery.AdDisplayModel;
import com.tencent.qqpim.discovery.AdReporter;
import com.tencent.qqpim.discovery.AdSlot;
import com.tencent.qqpim.discovery.internal.model.ClickDataModel;

public class ADSplashView extends ADSplashBaseView {

    private static final String ENABLED_FLAG = "1";
    private ViewGroup buttonContainer;
    /**
     * This field is assigned first in setMetaData because showSplashImage reports the show through
     * it.
     */
    private AdSlot adController;
    /**
     * This is only set for the festival style and stays null otherwise; addLogoView checks for
     * null, and the click handler reads it only on the festival branch.
     */
    private FestvalOBJ festivalAd;

    public ADSplashView(Context context) {
        super(context, null);
    }

    public ADSplashView(Context context, AttributeSet as) {
        super(context, as);
    }

    public ADSplashView(Context context, AttributeSet as, int def) {
        super(context, as, def);
    }

    public void setMetaData(Activity activity, final AdDisplayModel adModel, final AdSlot adController, SplashADListener listener,
                            ViewGroup rootView, Bitmap bitmap, View logoView) {
        this.adController = adController;
        // The festival data is parsed before showSplashImage and addLogoView, which pass it to
        // onFestvalADLoaded and read showAppLogo from it.
        if(adModel.styleId==StyleID.TYPE_FESTIVAL_AD){ // 节日开屏挂件
            festivalAd = new FestvalOBJ(adModel.festivalData); // 数据解析
        }
        super.setMetaData(adModel, listener);
        // This runs after super.setMetaData because showSplashImage reads the base class's adModel
        // and listener fields.
        showSplashImage(bitmap);
        rootView.addView(this);
        if (adModel.showLogo) {
            addLogoView(activity, logoView);
        }
        // The button gets its own listener instance with the same click behaviour as the whole
        // view.
        AdButtonUtil.checkAndShowButton(activity, adModel, this, buttonContainer, createClickListener(adModel, adController));
    }

    /**
     * Besides setting the bitmap, this looks up the button container that setMetaData uses
     * afterwards, reports the show once and makes the whole view clickable.
     */
    protected void showSplashImage(Bitmap bitmap) {
        this.buttonContainer = (ViewGroup) findViewById(R.id.button);
        ((ImageView) findViewById(R.id.splash_image)).setImageBitmap(bitmap);
        if(this.adModel.styleId==StyleID.TYPE_FESTIVAL_AD){// 节日开屏挂件
            this.listener.onFestvalADLoaded(this.festivalAd);
        }
        this.adController.reportShow(this.adModel);
        setOnClickListener(createClickListener(this.adModel, this.adController));
    }

    private View.OnClickListener createClickListener(final AdDisplayModel adModel, final AdSlot adController) {
        return new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                com.tencent.ep.splashAD.inner.Log.d("ClickTest", "ClickingNormal:" + ADSplashView.this.adModel.styleId);


                // 节日开屏挂件
                if (ADSplashView.this.adModel.styleId==StyleID.TYPE_FESTIVAL_AD){
                    // A positive viewId wins over jumpurl: viewId 3 with a jumpurl set still calls
                    // onInnerADJump(3). With viewId 0 and an empty jumpurl nothing happens and the
                    // splash stays shown.
                    if(ADSplashView.this.festivalAd.viewId>0){
                        ADSplashView.this.listener.onInnerADJump(ADSplashView.this.festivalAd.viewId);
                        AdReporter.reportClick(ADSplashView.this.adModel.reportInfo, new ClickDataModel());
                        ADSplashView.this.listener.onADClicked();
                        ADSplashView.super.dismiss();
                    }else if(!TextUtils.isEmpty(ADSplashView.this.festivalAd.jumpurl)){
                        ADSplashView.this.listener.onFestvalADJump(ADSplashView.this.festivalAd.jumpurl);
                        AdReporter.reportClick(ADSplashView.this.adModel.reportInfo, new ClickDataModel());
                        ADSplashView.this.listener.onADClicked();
                        ADSplashView.super.dismiss();
                    }
                    return;
                }else if (ADSplashView.this.adModel.styleId == StyleID.TYPE_STATIC_AD
                        || ADSplashView.this.adModel.styleId == StyleID.TYPE_APP_AD_WIFI
                        || ADSplashView.this.adModel.styleId == StyleID.TYPE_OPPO_STATIC_AD
                        || ADSplashView.this.adModel.styleId == StyleID.TYPE_APP_AD
                        || ADSplashView.this.adModel.styleId == StyleID.TYPE_XC_PIC){
                    // These five static styles hand the click to the AdSlot rather than to a
                    // listener jump.
                    adController.handleClick(ADSplashView.this.adModel);
                    ADSplashView.super.dismiss();
                    return;
                }else if(ADSplashView.this.adModel.styleId == StyleID.TYPE_STATIC_AD_WIFI){
                    String miniprogramid = ADSplashView.this.adModel.miniProgramId;
                    // The mini-program jump needs a non-empty id and a flag of exactly "1";
                    // otherwise the click falls back to the AdSlot, and both paths dismiss.
                    if(!TextUtils.isEmpty(miniprogramid) && !TextUtils.isEmpty(ADSplashView.this.adModel.miniProgramFlag) && "1".equals(ADSplashView.this.adModel.miniProgramFlag)){
                        // 跳转小程序并上报点击
                        ADSplashView.this.listener.onMinprogramADJump(miniprogramid);
                        AdReporter.reportClick(ADSplashView.this.adModel.reportInfo, new ClickDataModel());

                    }else{
                        adController.handleClick(ADSplashView.this.adModel);
                    }
                    ADSplashView.super.dismiss();
                    return;
                }

                // Any other styleId, such as a video style, leaves the click unhandled and the
                // splash open.
                return;
            }
        };
    }

    private void addLogoView(Activity activity, View logoView) {
        if (logoView != null) {
            // For the festival style the parsed data can suppress the logo; other styles add it
            // whenever a logo view is given.
            if (adModel.styleId == StyleID.TYPE_FESTIVAL_AD && festivalAd != null){
                if(!festivalAd.showAppLogo){ // 无logo返回
                    return ;
                }
            }
            ViewGroup bottomView = (ViewGroup) findViewById(R.id.bottom_view);
            LogoFloatView view = createLogoView(activity, logoView);
            bottomView.addView(view);
        }
    }
}
