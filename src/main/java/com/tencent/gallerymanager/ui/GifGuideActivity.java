/*
 * Serves as the GIF entry screen: onCreate works out whether the launch came from a shortcut, then
 * inflates the layout, wires the click handlers and shows the idol-meme ranking entry when its
 * config is enabled. One button opens AllFaceActivity; the other asks for camera permission
 * through CommonPermissionActivity and then opens GifCameraActivity with a source code that
 * depends on the shortcut flag. The ranking entry also asks for a permission before it clears its
 * red dot and opens its web page. A PermissionRequester with request code 29 receives system
 * results forwarded from onRequestPermissionsResult and is detached in onDestroy. Each focus
 * change toggles the two entrance animations.
 */
package com.tencent.gallerymanager.ui;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.tencent.gallerymanager.R;
import com.tencent.gallerymanager.report.usage.UsageStore;
import com.tencent.gallerymanager.analytics.report.ReportFacade;
import com.tencent.gallerymanager.cloud.FolderManager;
import com.tencent.gallerymanager.cloud.ImageManager;
import com.tencent.gallerymanager.emojicommunity.config.IdolMemeConfig;
import com.tencent.gallerymanager.emojicommunity.helper.IdolMemeManager;
import com.tencent.gallerymanager.permission.PermissionDialogs;
import com.tencent.gallerymanager.permission.PermissionManager;
import com.tencent.gallerymanager.permission.PermissionRequester;
import com.tencent.gallerymanager.permission.ui.CommonPermissionActivity;
import com.tencent.gallerymanager.prefs.RedDotSettings;
import com.tencent.gallerymanager.ui.base.BaseFragmentTintBarActivity;
import com.tencent.gallerymanager.ui.main.gifcamera.AllFaceActivity;
import com.tencent.gallerymanager.ui.main.gifcamera.GifCameraActivity;
import com.tencent.gallerymanager.util.GalleryActionUtils;

import java.util.List;

public class GifGuideActivity extends BaseFragmentTintBarActivity implements View.OnClickListener, PermissionRequester.PermissionCallback
{
    /**
     * Set once in onCreate; it picks the GifCameraActivity source code and decides whether the
     * shortcut-only loading and reports run.
     */
    private boolean comeFromShortcut;

    private View rootLayout;
    private View topBarLayout;
    private View backButton;
    private TextView saveShareView;
    /**
     * Assigned only in refreshRankingEntry's enabled branch, which is also the only place the
     * ranking click listener is attached.
     */
    private View titleRedDot;

    private Button choosePictureButton;
    private Button shootGifButton;

    private ImageView selectImage;
    private ImageView cameraImage;
    private ImageView hypoImage;

    /**
     * Created at the end of onCreate with request code 29; that code filters both the callbacks
     * and the forwarded system results.
     */
    private PermissionRequester permissionHelper;
    /**
     * A snapshot taken in refreshRankingEntry; the ranking click reads this snapshot and does not
     * fetch the config again.
     */
    private IdolMemeConfig idolInfo;

    /**
     * 更新偶像meme榜单状态
     */
    private void refreshRankingEntry()
    {
        // A null config or enabled=false hides the entry and leaves it without a click listener.
        idolInfo = IdolMemeManager.getMemeConfig();
        if (idolInfo != null && idolInfo.enabled)
        {
            saveShareView.setVisibility(View.VISIBLE);
            saveShareView.setText(R.string.idol_meme_ranking);
            saveShareView.setOnClickListener(this);
            // The red dot follows the stored setting, which the ranking click clears.
            boolean isInfoFeedRedDotEnable = RedDotSettings.isInfoMomentEnabled();
            titleRedDot = findViewById(R.id.title_red_dot);
            titleRedDot.setVisibility(isInfoFeedRedDotEnable ? View.VISIBLE : View.GONE);
        }
        else
        {
            saveShareView.setVisibility(View.GONE);
        }
    }

    private void initViews()
    {
        rootLayout = findViewById(R.id.root_layout);
        topBarLayout = findViewById(R.id.rl_top_bar_layout);
        backButton = findViewById(R.id.btn_exciting_back);
        saveShareView = findViewById(R.id.tv_save_and_share);
        choosePictureButton = findViewById(R.id.btn_choose_one_picture);
        shootGifButton = findViewById(R.id.btn_shoot_gif);
        selectImage = findViewById(R.id.iv_select);
        cameraImage = findViewById(R.id.iv_camera);
        hypoImage = findViewById(R.id.iv_hypo);

        // Starts hidden; refreshRankingEntry below sets its final visibility.
        saveShareView.setVisibility(View.GONE);
        backButton.setOnClickListener(this);
        choosePictureButton.setOnClickListener(this);
        shootGifButton.setOnClickListener(this);

        // Must run after the lookups above because it uses saveShareView.
        refreshRankingEntry();
    }

    private void openGifCamera()
    {
        // 33 for shortcut launches and 34 otherwise; the number is only passed on to
        // GifCameraActivity.start.
        if (comeFromShortcut)
        {
            GifCameraActivity.start(this, 33);
        }
        else
        {
            GifCameraActivity.start(this, 34);
        }

        // Reported after the camera starts, on either path.
        ReportFacade.addItem(81467);
    }

    public static void start(Context context)
    {
        // No extras are set, so the new screen takes the non-shortcut path (no comefrom, and
        // key_come_from_shortcut defaults to false).
        Intent intent = new Intent(context, GifGuideActivity.class);
        context.startActivity(intent);
    }

    @Override
    public void onPermissionsGranted(int requestCode, @NonNull List<String> perms)
    {
        // Callbacks for any other request code are ignored.
        if (requestCode != permissionHelper.getRequestCode())
        {
            return;
        }

        openGifCamera();
    }

    @Override
    public void onPermissionsDenied(int requestCode, @NonNull List<String> perms)
    {
        if (requestCode != permissionHelper.getRequestCode())
        {
            return;
        }

        // Only the first denied permission is examined, so perms must be non-empty or get(0)
        // throws.
        String perm = perms.get(0);
        boolean cameraNeverAskAgain = PermissionManager.isFlagEnabled(perm);
        boolean cameraShouldShowRationale = PermissionManager.shouldShowRationale(this, perm);
        // The settings dialog appears only when both checks are false, for example when the flag
        // is off and no rationale is due.
        if (!cameraNeverAskAgain && !cameraShouldShowRationale)
        {
            PermissionDialogs.showGotoSettingsDialog(this,
                    GalleryActionUtils.getStringRes(R.string.camera_permission_not_granted),
                    GalleryActionUtils.fromHtmlRes(R.string.setting_camera_permission_explanation),
                    29);
        }
    }

    @Override
    public void onClick(View view)
    {
        int id = view.getId();
        switch (id)
        {
            case R.id.btn_exciting_back:
                finish();
                break;
            // Requests permission code 2; on a grant, if the snapshot config is still enabled, it
            // clears the red-dot setting, hides the dot, opens jumpUrl and reports.
            case R.id.tv_save_and_share: //偶像meme跳转
                CommonPermissionActivity.requestPermission(this, 2, "", "授予后方可保存", new CommonPermissionActivity.PermissionCallback()
                {
                    @Override
                    public void onPermissionResult(int requestCode, boolean permissionsGranted)
                    {
                        if (permissionsGranted)
                        {
                            if (idolInfo != null)
                            {
                                if (idolInfo.enabled)
                                {
                                    // The setting is cleared before navigation so that a later
                                    // refreshRankingEntry keeps the dot hidden.
                                    RedDotSettings.setInfoMomentEnabled(false);
                                    titleRedDot.setVisibility(View.GONE);
                                    //跳转榜单
                                    IdolMemeManager.openWebView(GifGuideActivity.this, idolInfo.jumpUrl, false);
                                    ReportFacade.addItem(81714);
                                }
                            }
                        }
                    }
                    // Returns false, unlike the camera request below, which shows the settings
                    // dialog and returns true.
                    @Override
                    public boolean shouldFinish()
                    {
                        return false;
                    }
                });
                break;
            case R.id.btn_choose_one_picture:
                AllFaceActivity.start(this);
                ReportFacade.addItem(81466);
                break;
            case R.id.btn_shoot_gif:
                // Uses code 29, the same code that permissionHelper and the denial dialog use.
                CommonPermissionActivity.requestPermission(this,
                        29,
                        "", "", new CommonPermissionActivity.PermissionCallback()
                        {
                            @Override
                            public boolean shouldFinish()
                            {
                                // Shows the same settings dialog, with the same texts and code, as
                                // onPermissionsDenied.
                                PermissionDialogs.showGotoSettingsDialog(GifGuideActivity.this,
                                        GalleryActionUtils.getStringRes(R.string.camera_permission_not_granted),
                                        GalleryActionUtils.fromHtmlRes(R.string.setting_camera_permission_explanation),
                                        29);
                                return true;
                            }

                            @Override
                            public void onPermissionResult(int requestCode, boolean permissionsGranted)
                            {
                                if (permissionsGranted)
                                {
                                    openGifCamera();
                                }
                            }
                        });
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        Intent intent = getIntent();
        try
        {
            // "50001" in comefrom marks a shortcut launch; otherwise the boolean extra decides,
            // defaulting to false. A Throwable while reading, such as from a null intent, leaves
            // the flag false.
            String comefrom = intent.getStringExtra("comefrom");
            if (TextUtils.equals("50001", comefrom))
            {
                comeFromShortcut = true;
            }
            else
            {
                comeFromShortcut = intent.getBooleanExtra("key_come_from_shortcut", false);
            }
        } catch (Throwable e)
        {

        }
        // A shortcut launch skips the usual entry screens, so image loading, folder sync and usage
        // recording start here.
        if (comeFromShortcut)
        {

            ImageManager.getInstance().startLoad();
            FolderManager.getInstance().requestSync();
            ReportFacade.addItem(80079);
            ReportFacade.addItem(80951); // 从快捷方式启动的，上报
            ReportFacade.addItem(80934);
            UsageStore.recordUsage();
        }
        // Must come before initViews, whose findViewById calls need this layout.
        setContentView(R.layout.activity_gif_entrance);

        initViews();

        ReportFacade.addItem(80916);

        // Code 29 matches the code that the camera request passes to CommonPermissionActivity.
        permissionHelper = new PermissionRequester(this, 29);

    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        if (permissionHelper != null)
        {
            // Null-guarded because the requester is created only at the end of onCreate.
            permissionHelper.detach();
        }
    }

    @Override
    protected void onPause()
    {
        super.onPause();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults)
    {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only results carrying the requester's code are forwarded.
        if (permissionHelper.getRequestCode() == requestCode)
        {
            permissionHelper.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    @Override
    protected void onResume()
    {
        super.onResume();
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus)
    {
        super.onWindowFocusChanged(hasFocus);
        // The background is reloaded from the resource on every focus change, and the drawable
        // read back is cast to AnimationDrawable; a running animation is stopped, and otherwise
        // the hypo image is shown and the animation starts.
        selectImage.setBackgroundResource(R.drawable.bg_gif_entrance_select);
        AnimationDrawable selectImageAnimator = (AnimationDrawable) selectImage.getBackground();
        if (selectImageAnimator != null && selectImageAnimator.isRunning())
        {
            selectImageAnimator.stop();
        }
        else
        {
            hypoImage.setVisibility(View.VISIBLE);
            selectImageAnimator.start();
        }


        // The same toggle as above for the camera animation, with no extra view shown.
        cameraImage.setBackgroundResource(R.drawable.bg_gif_entrance_camera);
        AnimationDrawable cameraImageAnimator = (AnimationDrawable) cameraImage.getBackground();
        if (cameraImageAnimator != null && cameraImageAnimator.isRunning())
        {
            cameraImageAnimator.stop();
        }
        else
        {
            cameraImageAnimator.start();
        }
    }
}
