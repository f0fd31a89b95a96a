/*
 * Shows account settings: upload quality, the cloud storage usage line, a purchase log entry and
 * logout, with clicks routed through one shared TitleClickListener. Upload quality lives in
 * PrefStore under UPLOAD_QUALITY_ORIGINAL, and originalQuality caches it for the label and the
 * dialog's first selection. Cloud usage first shows the values saved by an earlier query. For a
 * logged-in account, a fresh CloudManager query then replies with an AlbumEvent of type 12, which
 * overwrites both the label and the saved values.
 */
package com.tencent.gallerymanager.ui.more;

import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tencent.gallerymanager.R;
import com.tencent.gallerymanager.account.AccountManager;
import com.tencent.gallerymanager.cloud.CloudManager;
import com.tencent.gallerymanager.prefs.PrefStore;
import com.tencent.gallerymanager.event.AlbumEvent;
import com.tencent.gallerymanager.payment.PaymentManager;
import com.tencent.gallerymanager.ui.base.BaseActivity2;
import com.tencent.gallerymanager.ui.dialog.DialogBuilder;
import com.tencent.gallerymanager.ui.dialog.QualityDialog;
import com.tencent.gallerymanager.util.FileSizeUtil;
import com.tencent.sync.cloud.model.CloudSpaceInfo;
import com.tencent.wscl.common.log.Logger;

/**
 * 账号设置界面
 *
 */
public class AccountActivity extends BaseActivity2 {

    private TextView qualityText;
    private View topbarView;
    /**
     * Created in onCreate after initViews, so it is null before then.
     */
    Handler handler;
    /**
     * Mirrors the stored preference as of the last updateQualityText call; it stays false until
     * initViews runs that method.
     */
    boolean originalQuality = false;
    /**
     * Built at field initialisation with this activity. One instance serves the back, logout,
     * quality and purchase log views.
     */
    private final View.OnClickListener clickListener = new TitleClickListener(this);

    @Override
    protected void adjustTopMargin(View topView, int topMargin) {
        if (topbarView != null) {
            RelativeLayout.LayoutParams mParams = (RelativeLayout.LayoutParams) topbarView.getLayoutParams();
            mParams.setMargins(0, topMargin, 0, 0);
            topbarView.setLayoutParams(mParams);
        }
    }

    /**
     * Left empty; there is no bottom bar here, matching getBottomBarView returning null.
     */
    @Override
    protected void adjustBottomMargin(View topView, int topMargin) {
    }

    @Override
    protected View getTopBarView() {
        return topbarView;
    }

    @Override
    protected View getBottomBarView() {
        return null;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        Logger.info("AccountActivity", "onCreate");
        super.onCreate(savedInstanceState);
        initViews();
        handler = new AccountHandler(this);
        de.greenrobot.event.EventBus.getDefault().register(this);

        // The query runs only for a logged-in account; otherwise the cached usage from initViews
        // stays. Registration comes first, so a result posted by the query already has a
        // subscriber.
        if (AccountManager.getInstance().isLoggedIn()) {
            CloudManager.getInstance().queryCloudSpace();
        }

        setImmersive(true);
    }

    protected void initViews() {
        setContentView(R.layout.activity_account);

        //设置顶部标题
        topbarView = findViewById(R.id.my_account_topbar);
        ((ImageView) findViewById(R.id.main_title_back_btn)).setOnClickListener(clickListener);
        findViewById(R.id.btn_logout).setOnClickListener(clickListener);

        TextView title = (TextView) findViewById(R.id.main_title_tv);
        title.setText(R.string.my_account);

        View rightBtn = findViewById(R.id.main_title_more_btn);
        rightBtn.setVisibility(View.GONE);

        //设置画质
        findViewById(R.id.quality).setOnClickListener(clickListener);
        findViewById(R.id.pay_log).setOnClickListener(clickListener);

        qualityText = (TextView) findViewById(R.id.quality_item);
        updateQualityText();
        // The cached values are shown with save set to false, so they are not rewritten. Both
        // default to 0, which showCloudUsage treats as nothing to show.
        long used = PrefStore.getInstance().getLong("ACCOUNT_SHOW_CLOUD_USED", 0L);
        long total = PrefStore.getInstance().getLong("ACCOUNT_SHOW_CLOUD_TOTAL", 0L);
        showCloudUsage(used, total, false);
        // The purchase log entry is hidden when payment is hidden or when the account flag is 1.
        if (PaymentManager.isPaymentHidden() || AccountManager.getInstance().getAccountFlag() == 1) {
            findViewById(R.id.pay_log).setVisibility(View.GONE);
        }
    }

    /**
     * Re-reads the preference, so calling it after setOriginalQuality brings the label and
     * originalQuality back in line.
     */
    final void updateQualityText() {
        originalQuality = isOriginalQuality();
        if (originalQuality) {
            qualityText.setText(R.string.original_pic);
        } else {
            qualityText.setText(R.string.high_quality);
        }
    }

    /**
     * create(11) must yield a QualityDialog for the cast to succeed. The dialog starts from the
     * cached originalQuality, not from a fresh preference read.
     */
    final void showQualityDialog() {
        final DialogBuilder dBuilder = new DialogBuilder(this, AccountActivity.class);
        QualityDialog qDialog = (QualityDialog) dBuilder.create(11);
        qDialog.setOriginalSelected(originalQuality);
        qDialog.setOnQualityChosenListener(new QualityChoiceListener(this, qDialog));
        qDialog.show();
    }

    /**
     * Writes only the preference; the label and the cached flag change only when updateQualityText
     * runs.
     */
    final void setOriginalQuality(boolean isOrigianl) {
        PrefStore.getInstance().putBoolean("UPLOAD_QUALITY_ORIGINAL", isOrigianl);
    }

    private boolean isOriginalQuality() {
        return PrefStore.getInstance().getBoolean("UPLOAD_QUALITY_ORIGINAL", false);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0 && !isFinishing()) {
            finish();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        de.greenrobot.event.EventBus.getDefault().unregister(this);
    }

    public void onEventMainThread(AlbumEvent event) {
        switch (event.type) {
            case 12: {
                // A failed result or a null payload leaves the current text and the saved values
                // untouched.
                if (event.isSuccess()) {
                    final CloudSpaceInfo stat = (CloudSpaceInfo) event.data;
                    if (stat != null) {
                        showCloudUsage(stat.usedSize, stat.totalSize, true);
                    }
                }
                break;
            }
        }
    }

    /**
     * Does nothing when total is 0 or negative, so the previous text stays. used is clamped to
     * total: 12 GB used of 10 GB shows 10 GB / 10 GB, and with save true the clamped 10 GB is what
     * gets stored for the next launch.
     */
    private void showCloudUsage(long used, long total, boolean save) {
        if (total > 0) {
            if (used > total) {
                used = total;
            }
            String usageText = FileSizeUtil.formatSize(used) + " / " + FileSizeUtil.formatSize(total);
            TextView abBottomText = (TextView) findViewById(R.id.more_version_info);
            abBottomText.setText(usageText);
            if (save) {
                PrefStore.getInstance().putLong("ACCOUNT_SHOW_CLOUD_USED", used);
                PrefStore.getInstance().putLong("ACCOUNT_SHOW_CLOUD_TOTAL", total);
            }
        }
    }

}
