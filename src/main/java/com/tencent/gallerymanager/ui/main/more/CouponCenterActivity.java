/*
 * Shows a coupon page in a web view, reusing the inherited pay web view client, loading dialog and
 * page loaders. startCouponCenter packs the URL, key, login flag and title into intent extras, and
 * onCreate reads them back under the same keys. When the URL is empty, onCreate falls back to a
 * cloud-config URL, and the login flag picks loadPageWithWxLogin or loadPage. The add button opens
 * a dialog that can launch the SMS app. onCouponClicked offers a jump to PaymentLogActivity. Each
 * onResume runs a coupon check and reloads the page when it finishes.
 */
package com.tencent.gallerymanager.ui.main.more;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.provider.Telephony;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;

import com.tencent.gallerymanager.R;
import com.tencent.gallerymanager.analytics.report.ReportFacade;
import com.tencent.gallerymanager.coupon.CouponManager;
import com.tencent.gallerymanager.cloudconfig.galrodor.business.manager.CloudConfigReader;
import com.tencent.gallerymanager.ui.dialog.Base.DialogManager;
import com.tencent.gallerymanager.ui.dialog.CommonDialog;
import com.tencent.gallerymanager.ui.main.payment.PimVipPayWebViewActivity;
import com.tencent.gallerymanager.util.GalleryActionUtils;

import java.lang.ref.WeakReference;

public class CouponCenterActivity extends PimVipPayWebViewActivity {
    private static final String TAG2 = CouponCenterActivity.class.getSimpleName();

    private ImageView addCouponButton;

    /**
     * The extra keys must match the ones onCreate reads; type 0 and the fixed "from" value are
     * always set. The activity is started for a result with request code 10000, and a launch
     * failure is printed instead of thrown.
     */
    public static void startCouponCenter(Activity activity, boolean needWxLogin, String URL, String webviewText) {
        Intent intent = new Intent(activity, CouponCenterActivity.class);
        intent.putExtra("extra_webview_type", 0);
        intent.putExtra("extra_webview_title_text", GalleryActionUtils.getStringRes(R.string.my_coupon_center));
        intent.putExtra("extra_webview_wx_login", needWxLogin);
        intent.putExtra("extra_webview_url", URL);
        intent.putExtra("extra_webview_key", webviewText);

        intent.putExtra("extra_webview_from", "coupon_dialog");
        try {
            activity.startActivityForResult(intent, 10000);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    public void onClick(View v) {
        // Only the back and add buttons have cases here; any other id, including the close button
        // registered in onCreate, does nothing.
        switch (v.getId()) {
            case R.id.main_title_back_btn:
                goBackOrClose();
                break;
            case R.id.coupon_add_btn:
                DialogManager.DialogBuilder builder = new DialogManager.DialogBuilder(this, this.getClass());
                builder.setNegativeButton(getString(R.string.go_to_copy), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        try {
                            // From KITKAT on, ACTION_MAIN is pinned to the default SMS package
                            // when one exists; a null package leaves it unpinned. Older versions
                            // use the SMS MIME type instead.
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                                String smsPackage = Telephony.Sms.getDefaultSmsPackage(CouponCenterActivity.this);
                                Intent sendIntent = new Intent(Intent.ACTION_MAIN);
                                if (smsPackage != null) {
                                    sendIntent.setPackage(smsPackage);
                                }
                                CouponCenterActivity.this.startActivity(sendIntent);
                            } else {
                                Intent sendIntent = new Intent(Intent.ACTION_MAIN);
                                sendIntent.setType("vnd.android-dir/mms-sms");
                                CouponCenterActivity.this.startActivity(sendIntent);
                            }
                        } catch (Exception e) {
                        }
                        // This sits after the try, so the report is added even when starting the
                        // SMS app throws.
                        ReportFacade.addItem(81399);
                    }
                });

                // The positive button's listener is empty, so it adds no action beyond the click
                // itself.
                builder.setPositiveButton(getString(R.string.dont_exchange), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                });
                builder.setMessage(getString(R.string.long_press_copy));
                builder.setContentText(getString(R.string.back_app_exchange));
                Dialog couponDialog = builder.createDialog(25);
                // Touching outside does not close the dialog, so the user must answer through its
                // buttons.
                couponDialog.setCanceledOnTouchOutside(false);
                couponDialog.show();
                ReportFacade.addItem(81398);
                break;
        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // This activity sets its own layout, then binds the inherited fields (webView, topBar,
        // titleView and the buttons) itself; they must be set before setupWebView and the page
        // load use them.
        super.callSuperOnCreate(savedInstanceState);
        setContentView(R.layout.activity_coupon_center);
        webView = findViewById(R.id.web_view);
        webView.setBackgroundColor(Color.WHITE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            // Removes the JavaScript interface registered under that name;
            // removeJavascriptInterface only exists from HONEYCOMB onward.
            webView.removeJavascriptInterface("searchBoxJavaBridge_");
        }
        topBar = findViewById(R.id.topbar_layout);
        titleView = findViewById(R.id.main_title_tv);
        backButton = findViewById(R.id.main_title_back_btn);
        backButton.setOnClickListener(this);
        closeButton = findViewById(R.id.main_title_close_btn);
        closeButton.setOnClickListener(this);
        setCloseVisible(false);

        addCouponButton = findViewById(R.id.coupon_add_btn);
        addCouponButton.setOnClickListener(this);

        setupWebView();
        // This is set after setupWebView, and setWebViewClient replaces any earlier client, so
        // PayWebViewClient is the one in effect.
        webView.setWebViewClient(new PimVipPayWebViewActivity.PayWebViewClient());

        Intent intent = getIntent();
        if (intent == null) {
            this.finish();
        }
        showLoadingDialog(getString(R.string.webview_loading));
        try {
            // The default is 1 when the extra is absent; startCouponCenter passes 0.
            webViewType = intent.getIntExtra("extra_webview_type", 1);
            String targetURL = intent.getStringExtra("extra_webview_url");
            // A missing or empty URL extra falls back to the cloud album config URL.
            if (TextUtils.isEmpty(targetURL)) {
                targetURL = CloudConfigReader.getCloudAlbumConfigUrl();
            }
            if (intent.getBooleanExtra("extra_webview_wx_login", false)) {
                loadPageWithWxLogin(targetURL, intent.getStringExtra("extra_webview_key"));
            } else {
                loadPage(targetURL, intent.getStringExtra("extra_webview_key"));
            }

            String titleText = intent.getStringExtra("extra_webview_title_text");
            // The layout's own title stays unless a non-empty title extra was passed.
            if (!TextUtils.isEmpty(titleText)) {
                titleView.setText(titleText);
            }

        } catch (Throwable th) {
        }
    }

    @Override
    public void onCouponClicked(String s) {
        // The "go to look" button opens PaymentLogActivity; the other button and cancel have empty
        // listeners.
        CommonDialog.show(this, getString(R.string.coupon_active_success),
                getString(R.string.coupon_active_success_tips), getString(R.string.go_to_look), null,
                R.mipmap.dialog_image_type_login,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        PaymentLogActivity.launch(CouponCenterActivity.this);
                    }
                }, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                    }
                }, new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialogInterface) {
                    }
                });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // A weak reference keeps the pending coupon check from holding the WebView. If the view
        // has been collected by the time onDone runs, the reload is skipped. This runs on every
        // resume, including the first one after onCreate.
        final WeakReference<WebView> webViewRef = new WeakReference<>(webView);
        CouponManager.checkCoupon(this, new CouponManager.CouponCallback() {
            @Override
            public void onDone() {
                WebView wv = webViewRef.get();
                if (wv != null) {
                    wv.reload();
                }
            }
        });
    }
}
