/*
 * Shows the user's wallpapers in a ViewPager with one page, or two when the lock screen is
 * enabled, and lets the user upload one local photo as a wallpaper. onCreate calls setupViewPager,
 * which fixes pageCount and binds every view, then shows a one-time tip dialog and picks the
 * starting page from the "default_select" extra. uploadWallpaper decodes and compresses the chosen
 * image on a pool thread and sends it with SharkSender. Results are toasted from the UI thread.
 * Two PrefStore flags persist whether the tip dialog was shown and whether the upload agreement
 * was accepted.
 */
package com.tencent.gallerymanager.ui.main.wallpaper.ui;

import BELVELIA.UploadPicToCDNReq;
import BELVELIA.UploadPicToCDNResp;
import BELVELIA.WallPaper;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.tencent.gallerymanager.R;
import com.tencent.gallerymanager.analytics.report.ReportFacade;
import com.tencent.gallerymanager.backup.request.SharkSender;
import com.tencent.gallerymanager.model.AbsImageInfo;
import com.tencent.gallerymanager.model.ImageInfoUtils;
import com.tencent.gallerymanager.net.http.SharkNetworkManager;
import com.tencent.gallerymanager.prefs.PrefStore;
import com.tencent.gallerymanager.ui.base.BaseFragmentTintBarActivity;
import com.tencent.gallerymanager.ui.callback.ViewClickCallback;
import com.tencent.gallerymanager.ui.dialog.Base.DialogManager.DialogBuilder;
import com.tencent.gallerymanager.ui.main.account.login.AccountInfoManager;
import com.tencent.gallerymanager.ui.main.selectphoto.SelectPhotoManager;
import com.tencent.gallerymanager.ui.main.selectphoto.listener.SelectListener;
import com.tencent.gallerymanager.net.device.DeviceInfoUtil;
import com.tencent.gallerymanager.util.FileUtils;
import com.tencent.gallerymanager.util.ImageUtils;
import com.tencent.gallerymanager.util.ScreenUtils;
import com.tencent.gallerymanager.util.ToastUtils;
import com.tencent.gallerymanager.util.cache.ThreadPoolManager;
import com.tencent.gallerymanager.ui.main.lockscreen.LockScreenConfig;
import crypto.digest.DigestUtil;

import org.greenrobot.eventbus.EventBus;

import java.util.List;

public class MyWallpaperActivity extends BaseFragmentTintBarActivity
        implements ViewClickCallback, View.OnClickListener {
    private View backButton;
    private View uploadButton;
    private View frequencyButton;

    private View lockScreenIcon;
    private View wallpaperIcon;

    private int pageCount;        // 标签页数量（未开启锁屏时为1，开启后为2）
    private ViewPager viewPager;
    private View topView;
    private View lockScreenTabLayout;
    private View wallpaperTabLayout;
    private TextView lockScreenTab;
    private TextView wallpaperTab;


    /**
     * Sets pageCount before setAdapter because getCount and getItem read it. Views are also looked
     * up here, so this must run before updateTabs or onClick touch any of them.
     */
    private void setupViewPager() {
        if (!LockScreenConfig.isLockerEnabled(this)) {
            pageCount = 1;
        } else {
            pageCount = 2;
        }

        lockScreenTabLayout = findViewById(R.id.tab_lock_screen_layout);
        wallpaperTabLayout = findViewById(R.id.tab_wallpaper_layout);
        lockScreenTab = (TextView) findViewById(R.id.tab_lock_screen_tv);
        wallpaperTab = (TextView) findViewById(R.id.tab_wallpaper_tv);
        lockScreenIcon = findViewById(R.id.tab_lock_screen_iv);
        wallpaperIcon = findViewById(R.id.tab_wallpaper_iv);
        viewPager = (ViewPager) findViewById(R.id.view_pager);
        topView = findViewById(R.id.top_view);
        backButton = findViewById(R.id.btn_back);
        uploadButton = findViewById(R.id.iv_upload_wallpaper);
        frequencyButton = findViewById(R.id.iv_frequency);

        backButton.setOnClickListener(this);
        frequencyButton.setOnClickListener(this);
        uploadButton.setOnClickListener(this);
        lockScreenTabLayout.setOnClickListener(this);
        wallpaperTabLayout.setOnClickListener(this);

        // With two pages, page 0 is OnlineWallpaperFragment and page 1 is MyWallpaperFragment.
        // With one page, MyWallpaperFragment is the only page. Unmatched positions return null.
        viewPager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {
            @Override
            public int getCount() {
                return pageCount;
            }

            @Override
            public Fragment getItem(int position) {
                if (pageCount == 1) {
                    switch (position) {
                        case 0:
                            return new MyWallpaperFragment();
                        default:
                            break;
                    }
                } else {
                    switch (position) {
                        case 0:
                            return new OnlineWallpaperFragment();
                        case 1:
                            return new MyWallpaperFragment();
                        default:
                            break;
                    }
                }

                return null;
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                return super.instantiateItem(container, position);
            }
        });

        // A limit equal to pageCount keeps every page resident, so switching tabs does not rebuild
        // a fragment.
        viewPager.setOffscreenPageLimit(pageCount);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                // Runs for swipes and for setCurrentItem calls that change the page, keeping tab
                // state in step with the pager.
                updateTabs(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
    }

    /**
     * 更新标签状态
     *
     * @param position 当前页的索引值
     */
    private void updateTabs(int position) {
        // With one page, indexes 0 and 1 give the same result: the wallpaper tab is selected and
        // the frequency and upload buttons are shown. With two pages, index 0 highlights the lock
        // screen tab and hides both buttons, while index 1 highlights the wallpaper tab and shows
        // them. Index 2 or more changes nothing.
        switch (position) {
            case 0:
                // 只有一个标签时只显示壁纸标签
                if (pageCount == 1) {
                    lockScreenTabLayout.setVisibility(View.GONE);
                    wallpaperTab.setSelected(true);
                    wallpaperIcon.setVisibility(View.VISIBLE);
                    wallpaperTab.setTextColor(getResources().getColor(R.color.light_blue));
                    frequencyButton.setVisibility(View.VISIBLE);
                    uploadButton.setVisibility(View.VISIBLE);
                } else {
                    lockScreenTab.setSelected(true);
                    wallpaperTab.setSelected(false);
                    lockScreenIcon.setVisibility(View.VISIBLE);
                    wallpaperIcon.setVisibility(View.INVISIBLE);
                    lockScreenTab.setTextColor(getResources().getColor(R.color.light_blue));
                    wallpaperTab.setTextColor(getResources().getColor(R.color.slim_text_gray));
                    frequencyButton.setVisibility(View.INVISIBLE);
                    uploadButton.setVisibility(View.INVISIBLE);
                }
                break;

            case 1:
                if (pageCount == 1) {
                    lockScreenTabLayout.setVisibility(View.GONE);
                    wallpaperTab.setSelected(true);
                    wallpaperIcon.setVisibility(View.VISIBLE);
                    wallpaperTab.setTextColor(getResources().getColor(R.color.light_blue));
                    frequencyButton.setVisibility(View.VISIBLE);
                    uploadButton.setVisibility(View.VISIBLE);
                } else {
                    lockScreenTab.setSelected(false);
                    wallpaperTab.setSelected(true);
                    lockScreenIcon.setVisibility(View.INVISIBLE);
                    wallpaperIcon.setVisibility(View.VISIBLE);
                    lockScreenTab.setTextColor(getResources().getColor(R.color.slim_text_gray));
                    wallpaperTab.setTextColor(getResources().getColor(R.color.light_blue));
                    frequencyButton.setVisibility(View.VISIBLE);
                    uploadButton.setVisibility(View.VISIBLE);
                }
                break;

            default:
                break;
        }
    }

    @Override
    public void onItemClick(View v, int position) {
    }

    private void showFirstTimeDialog() {
        // The flag is written right after the dialog is scheduled, not when it appears. Once any
        // call has got past this check, later calls return here. showIntroDialog writes the same
        // flag, so the tip is skipped after the intro has been opened.
        if (PrefStore.getInstance().getBoolean("I_S_A_W_DG", false)) {
            return;
        }

        // The dialog is built and shown 250 ms later through the handler from getHandler, not
        // inside this call.
        getHandler().postDelayed(new Runnable() {
            @Override
            public void run() {
                // 创建对话框
                DialogBuilder builder = new DialogBuilder(MyWallpaperActivity.this, BeautifulWallActivity.class);
                // 设置取消按钮的功能
                builder.setNegativeButton(R.string.i_known, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });

                Dialog dialog = builder.createDialog(29);
                // 从中间弹出
                Window window = dialog.getWindow();
                if (window != null) {
                    window.setWindowAnimations(R.style.dialog_animation_from_center);
                    WindowManager.LayoutParams wl = window.getAttributes();
                    wl.gravity = Gravity.CENTER;
                    window.setAttributes(wl);
                }

                dialog.show();
            }
        }, 250);

        // 记录显示发生
        PrefStore.getInstance().putBoolean("I_S_A_W_DG", true);
    }

    /**
     * Opened from the frequency button. Besides showing its dialog, it sets the flag
     * showFirstTimeDialog checks and records an event each time.
     */
    private void showIntroDialog() {
        // 创建对话框
        DialogBuilder builder = new DialogBuilder(this, getClass());
        // 设置取消按钮的功能
        builder.setNegativeButton(R.string.confirm, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });

        Dialog dialog = builder.createDialog(30);
        dialog.show();

        // 记录显示发生
        PrefStore.getInstance().putBoolean("I_S_A_W_DG", true);
        ReportFacade.addItem(81519);
    }

    /**
     * 上传协议
     */
    private void showUploadAgreementDialog() {
        // 创建对话框
        DialogBuilder builder = new DialogBuilder(this, getClass());
        // 设置同意按钮的功能
        builder.setNegativeButton(R.string.str_upload_agree, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Storing the flag before uploading means onClick skips this dialog on later taps
                // of the upload button.
                PrefStore.getInstance().putBoolean("IS_U_W_L_D", true);
                uploadWallpaper();
            }
        });
        // Declining only dismisses the dialog and leaves the flag unset, so the agreement is
        // offered again on the next upload tap.
        builder.setPositiveButton(R.string.str_upload_disagree, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });

        Dialog dialog = builder.createDialog(33);
        dialog.show();
    }

    /**
     * onCreate selects the first page for an index of 1 and the last page for any other value.
     * Launch failures are printed, not thrown.
     */
    public static void start(Context context, int defalutIndex) {
        try {
            Intent intent = new Intent(context, MyWallpaperActivity.class);
            intent.putExtra("default_select", defalutIndex);
            context.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void uploadWallpaper() {
        // Limits the picker to one local still image, with video, GIF, cloud, camera and privacy
        // items excluded. onStart shows the upload-limit tip when the picker opens.
        SelectPhotoManager.create()
                .setOnlyImage(true)
                .setOnlyLocal(true)
                .setShowVideo(false)
                .setShowGif(false)
                .setShowCloud(false)
                .setShowCamera(false)
                .setShowPrivacy(false)
                .setConfirmText(getString(R.string.str_upload_start))
                .setTitle(getString(R.string.choose_wallpaer))
                .setMaxCount(1)
                .start(MyWallpaperActivity.this, new SelectListener() {
                    @Override
                    public void onStart(Context context) {
                        ToastUtils.showBottomTipByRes(R.string.only_can_upload_max_wallpaper, ToastUtils.TipType.TYPE_ORANGE);
                    }

                    @Override
                    public void onConfirm(FragmentActivity activity, List<AbsImageInfo> selectedPhoto) {
                        // A null or empty selection skips the upload and falls through to the
                        // error toast.
                        if (selectedPhoto != null && selectedPhoto.size() > 0) {

                            final AbsImageInfo selected = selectedPhoto.get(0);

                            ToastUtils.showBottomTip(getString(R.string.str_start_upload_wallpaper), ToastUtils.TipType.TYPE_ORANGE);
                            // Decoding, compression and the network call block, so they run on a
                            // pool thread named "wall_upload". Each toast is posted back with
                            // runOnUiThread.
                            ThreadPoolManager.getInstance().submitDirect(new Runnable() {
                                @Override
                                public void run() {
                                    // Decodes a copy sampled against the screen width and height.
                                    // A null or recycled bitmap ends the task with the failure
                                    // toast.
                                    Bitmap bmp = ImageUtils.decodeFileSampled(selected.getDisplayPath(), ScreenUtils.getScreenWidth(MyWallpaperActivity.this), ScreenUtils.getScreenHeight(MyWallpaperActivity.this), false);
                                    if (bmp == null || bmp.isRecycled()) {
                                        runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                ToastUtils.showBottomTip(getString(R.string.str_fail_upload_wallpaper), ToastUtils.TipType.TYPE_ORANGE);
                                            }
                                        });
                                        return;
                                    }
                                    // The upload payload and its digest both come from these
                                    // quality-60 bytes. wallPaper.size, however, takes the size
                                    // field of the selected image info.
                                    byte[] data = ImageUtils.bitmapToBytesWithQuality(bmp, 60);

                                    // 构成 WallPaper
                                    WallPaper wallPaper = new WallPaper();
                                    wallPaper.author = AccountInfoManager.getInstance().getNickname();
                                    // Both time values are cast to int. uploadDate is whole
                                    // seconds, e.g. 5,500 ms becomes 5,500 / 1000 = 5.
                                    wallPaper.date = (int) ImageInfoUtils.getTakenDate(selected);
                                    wallPaper.uploadDate = (int) (System.currentTimeMillis() / 1000);
                                    wallPaper.filename = FileUtils.getFileName(selected.getDisplayPath());
                                    wallPaper.size = selected.size;
                                    // Width and height come from the decoded, sampled bitmap, so
                                    // they describe the uploaded image rather than the file on
                                    // disk.
                                    if (!bmp.isRecycled()) {
                                        wallPaper.width = bmp.getWidth();
                                        wallPaper.height = bmp.getHeight();
                                    }

                                    // The sha field receives the MD5 hex digest of the compressed
                                    // bytes.
                                    wallPaper.sha = DigestUtil.bytesMd5Hex(data);

                                    UploadPicToCDNReq req = new UploadPicToCDNReq();
                                    req.data = data;
                                    req.info = wallPaper;
                                    req.mobileInfo = DeviceInfoUtil.buildMobileInfo(SharkNetworkManager.getInstance().getGuid());
                                    // The bitmap is recycled before the blocking send, after data
                                    // and the size fields are filled. It must not be read past
                                    // this point.
                                    if (!bmp.isRecycled()) {
                                        bmp.recycle();
                                    }

                                    UploadPicToCDNResp resp = (UploadPicToCDNResp) SharkSender.sendData(7564, req, new UploadPicToCDNResp());
                                    // A null response or any non-zero retcode counts as failure
                                    // and shows the same toast as a decode failure.
                                    if (resp != null && resp.retcode == 0) {
                                        runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                ToastUtils.showBottomTip(getString(R.string.str_finish_upload_wallpaper), ToastUtils.TipType.TYPE_ORANGE);
                                            }
                                        });
                                    } else {
                                        runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                ToastUtils.showBottomTip(getString(R.string.str_fail_upload_wallpaper), ToastUtils.TipType.TYPE_ORANGE);
                                            }
                                        });
                                    }
                                }
                            }, "wall_upload");
                        } else {
                            // Shown when confirm delivers no photo.
                            ToastUtils.showBottomTip(getString(R.string.get_wallpaper_list_error), ToastUtils.TipType.TYPE_ORANGE);
                        }
                    }
                });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_back:
                finish();
                break;
            case R.id.iv_frequency:
                showIntroDialog();
                break;
            case R.id.iv_upload_wallpaper:
                if (!PrefStore.getInstance().getBoolean("IS_U_W_L_D", false)) {
                    showUploadAgreementDialog();
                } else {
                    uploadWallpaper();
                }
                break;
            // updateTabs is called directly because setCurrentItem on the current page fires no
            // onPageSelected.
            case R.id.tab_lock_screen_layout:
                viewPager.setCurrentItem(0);
                updateTabs(0);
                break;
            // Passing pageCount relies on ViewPager clamping the index to the last page. With one
            // page, updateTabs(1) selects the wallpaper tab. With two pages, index 2 matches no
            // case, so the tab state comes from onPageSelected when the page changes.
            case R.id.tab_wallpaper_layout:
                viewPager.setCurrentItem(pageCount);
                updateTabs(pageCount);
                break;
            default:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_my_wallpaper_v2);

        setupViewPager();

        // Records an event on every creation of the activity.
        ReportFacade.addItem(81509);

        showFirstTimeDialog();

        // Defaults to 1, so a missing extra or a failed read opens page 0. For example, an extra
        // of 2 with two pages leads to setCurrentItem(2), which ViewPager clamps to page 1.
        int defaultItem = 1;
        try {
            // 1表示选中左侧，其他值表示选中右侧
            defaultItem = getIntent().getIntExtra("default_select", 1);
        } catch (Throwable ignored) {
        }

        if (defaultItem == 1) {
            viewPager.setCurrentItem(0);
            updateTabs(0);
        } else {
            viewPager.setCurrentItem(pageCount);
            updateTabs(pageCount);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The isRegistered check keeps unregister from running for an activity that is not
        // subscribed.
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }
}
