/*
 * Shows a full-screen summary of one user's account history, built from a GetMemoirInfosResp
 * passed in through the launching intent. onCreate reads that response, then initViews binds each
 * text view and fills it with a formatted, partly highlighted sentence. It also shows up to four
 * friend avatars and starts a cover-photo lookup. The cover lookup polls the cloud category cache,
 * then queries one category or all files, and loads the earliest file into photoImage, or a
 * bundled default image when nothing is found. The back key is swallowed, so the screen closes
 * only through the skip link or the buy-VIP area.
 */
package com.tencent.gallerymanager.ui.main.account;

import BELVELIA.GetMemoirInfosResp;

import android.app.Activity;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.TextAppearanceSpan;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.Priority;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import common.foundation.platform.app.base.context.AppContextHolder;
import com.tencent.gallerymanager.R;
import com.tencent.gallerymanager.clouddata.bean.CloudImageInfo;
import com.tencent.gallerymanager.clouddata.bean.CloudCategoryInfo;
import com.tencent.gallerymanager.cloudfile.model.CloudFileInfo;
import com.tencent.gallerymanager.glide.CloudImageModel;
import com.tencent.gallerymanager.glide.RoundedCornersTransform;
import com.tencent.gallerymanager.model.CosDMConfig;
import com.tencent.gallerymanager.model.ImageQuality;
import com.tencent.gallerymanager.cloud.data.CloudDataManager;
import com.tencent.gallerymanager.cloud.task.query.listing.ListCallback;
import com.tencent.gallerymanager.cloud.task.query.result.ResultCallback;
import com.tencent.gallerymanager.prefs.PrefStore;
import com.tencent.gallerymanager.ui.base.BaseFragmentTintBarActivity;
import com.tencent.gallerymanager.ui.main.account.manager.AccountManager;
import com.tencent.gallerymanager.ui.main.payment.business.PaymentBusiness;
import com.tencent.gallerymanager.ui.view.roundedimageview.RoundedImageView;
import com.tencent.gallerymanager.util.ResourceUtils;
import com.tencent.gallerymanager.analytics.report.ReportFacade;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Locale;

public class MemoirActivity extends BaseFragmentTintBarActivity {
    /**
     * Ids are checked in this order, so the first one found in the category cache wins even if
     * later ids are also cached.
     */
    private static final int[] memoirCategoryIds = new int[]{1, 2042, 2012, 1002, 2048, 2041, 2040};

    /**
     * Set once by readIntentData. Every show* method reads it without a null check, relying on
     * initViews running only after that read succeeded.
     */
    private GetMemoirInfosResp memoirInfo;

    private TextView skipView;
    private TextView userNameView;
    private TextView firstUseDateView;
    private TextView usedDaysView;
    private TextView familyCountView;
    private TextView noBackupDaysView;
    private TextView photoCountView;
    private TextView videoCountView;

    private ViewGroup avatarLayout;
    private ViewGroup buyVipLayout;

    private RoundedImageView photoImage;
    private RoundedImageView friendImage1;
    private RoundedImageView friendImage2;
    private RoundedImageView friendImage3;
    private RoundedImageView friendImage4;
    private ImageView maskImage;
    private TextView maskCountView;
    private TextView sameMemoirView;

    private int avatarSize;
    /**
     * Counts pollRunnable runs. It is never reset, so polling can happen only once per activity
     * instance.
     */
    private int retryCount = 0;

    // Polls the category cache, retrying up to 5 times while it is still empty
    private Runnable pollRunnable = new Runnable() {
        @Override
        public void run() {
            // The count is raised before the test. The first run is at about 1s with count 1, and
            // the fifth run, at about 5s with count 5, stops polling. At most five runs happen,
            // and the last one goes on even if the cache is still empty.
            ++MemoirActivity.this.retryCount;
            HashMap<String, CloudCategoryInfo> cache = CloudDataManager.getInstance().getCategoryMap();
            if (cache.size() == 0 && retryCount < 5) {
                // Reposts itself on the activity handler; onDestroy removes it so no run fires
                // after the activity is gone.
                getHandler().postDelayed(this, 1000);
            } else {
                // The cache may be empty here after the last retry. checkCachedData then finds no
                // category and falls back to querying all files.
                checkCachedData(cache);
            }
        }
    };

    /**
     * Chooses where the cover photo comes from. The first memoirCategoryIds entry present as a key
     * in the cache decides which category is queried. If none is present, every cloud file is
     * queried instead.
     */
    private void checkCachedData(HashMap<String, CloudCategoryInfo> cache) {
        for (int cid : memoirCategoryIds) {
            if (cache.containsKey(String.valueOf(cid))) {
                loadCategoryData(cid);
                // Returns so that at most one category query starts and the all-files query is
                // skipped.
                return;
            }
        }
        CloudDataManager.getInstance().queryAllFiles(new ListCallback<CloudFileInfo>() {
            @Override
            public void onResult(int status, ArrayList<CloudFileInfo> fileList) {
                // A nonzero status, a null list or an empty list all end in the bundled default
                // image instead of a cloud photo.
                if (status != 0 || fileList == null || fileList.size() == 0) {
                    showDefaultPhoto();
                } else {
                    loadCoverImage(fileList);
                }
            }
        });
    }

    private void loadCategoryData(int cid) {
        CloudDataManager.getInstance().queryCategoryFiles(String.valueOf(cid), new ResultCallback() {
            @Override
            public void onFilesLoaded(ArrayList<CloudFileInfo> arrayList) {
                // A null or empty list falls back to the default image
                if (arrayList == null || arrayList.size() == 0) {
                    showDefaultPhoto();
                } else {
                    loadCoverImage(arrayList);
                }
            }
        });
    }

    private void showDefaultPhoto() {
        // Callbacks can arrive after the activity has gone, so nothing is loaded into a view of a
        // finished activity.
        if (!isActivityAlive()) {
            return;
        }
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Uses the application context, so the load is not tied to this activity's
                // lifecycle. The call runs on the UI thread because it targets photoImage.
                Glide.with(AppContextHolder.context)
                        .asBitmap()
                        .apply(RequestOptions.centerCropTransform())
                        .apply(RequestOptions.diskCacheStrategyOf(DiskCacheStrategy.ALL).priority(Priority.HIGH))
                        .load(R.drawable.memoir_default_image)
                        .into(photoImage);
            }
        });
    }


    /**
     * Picks the oldest file as the cover. It copies the caller's list before sorting so the
     * original order is left alone, then sorts ascending by timestamp and takes index 0. Callers
     * pass only non-empty lists, so get(0) has an element.
     */
    private void loadCoverImage(ArrayList<CloudFileInfo> fileList) {
        ArrayList<CloudFileInfo> list = new ArrayList<>(fileList);
        Collections.sort(list, new Comparator<CloudFileInfo>() {
            @Override
            public int compare(CloudFileInfo a, CloudFileInfo b) {
                // Long.compare avoids the overflow that subtracting two long timestamps and
                // casting to int could cause.
                return Long.compare(a.getTimestamp(), b.getTimestamp());
            }
        });
        // Converted before the alive check. If the activity has finished, the converted info is
        // simply dropped.
        final CloudImageInfo cloudInfo = CloudDataManager.getInstance().toCloudImageInfo(list.get(0));
        if (!isActivityAlive()) {
            return;
        }
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The override uses the image's own width and height, and the model asks for the
                // PREVIEW quality level with a signing type derived from the same info.
                Glide.with(AppContextHolder.context)
                        .asBitmap()
                        .apply(RequestOptions.centerCropTransform())
                        .apply(RequestOptions.diskCacheStrategyOf(DiskCacheStrategy.ALL).priority(Priority.HIGH)
                                .override(cloudInfo.width, cloudInfo.height)
                        )
                        .load(new CloudImageModel(cloudInfo.getImageUrl(), cloudInfo.getSha(), cloudInfo.width, cloudInfo.height, cloudInfo.getCosPath(),
                                ImageQuality.Level.PREVIEW, CosDMConfig.getSignType(cloudInfo)))
                        .into(photoImage);
                // Reported when the cloud cover load is started, not when it finishes; the
                // default-image path reports nothing.
                ReportFacade.report(85294);
            }
        });
    }

    /**
     * Asks for a category refresh first, then gives it about 1s before the first cache check.
     * Nothing is started if the photo view was not found, since every load targets it.
     */
    private void startPhotoPolling() {
        if (photoImage == null) {
            return;
        }
        CloudDataManager.getInstance().refreshCategories();
        getHandler().postDelayed(pollRunnable, 1000);
    }

    /**
     * The extra key must match the one readIntentData reads. The response is stored as a
     * Serializable extra and cast back on the other side.
     */
    public static void launch(Activity activity, GetMemoirInfosResp memoirInfo) {
        Intent intent = new Intent();
        intent.setClass(activity, MemoirActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("key_memoir_date", memoirInfo);
        activity.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_memoir);
        setStatusBarTransparent(null);
        // If reading fails, readIntentData has already called finish. Returning here skips view
        // setup, the shown flag and the report, so none of them happen for a bad intent.
        boolean success = readIntentData();
        if (!success) {
            return;
        }

        initViews();

        // The shown flag is written only after initViews completes.
        PrefStore.getInstance().putBoolean("has_show_memoir", true);
        ReportFacade.report(85292);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancels a pending poll. Query callbacks already in flight are not removed and rely on
        // the isActivityAlive checks instead.
        getHandler().removeCallbacks(pollRunnable);
    }

    private boolean readIntentData() {
        Intent intent = getIntent();
        if (intent == null) {
            finish();
            return false;
        }
        // A missing extra or one of a different type gives null or a failed cast. Only null is
        // turned into finish and false here.
        memoirInfo = (GetMemoirInfosResp) intent.getSerializableExtra("key_memoir_date");
        if (memoirInfo == null) {
            finish();
            return false;
        }
        return true;
    }

    private void initViews() {
        skipView = (TextView) findViewById(R.id.tv_memoir_skip);
        // setFlags replaces the paint's existing flags with the underline flag alone, rather than
        // adding it to them.
        skipView.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        skipView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ReportFacade.report(85293);
                finish();
            }
        });

        userNameView = (TextView) findViewById(R.id.tv_memoir_user_name);
        userNameView.setText(String.format(
                getString(R.string.memoir_user_name),
                AccountManager.getInstance().getUserName()));

        firstUseDateView = (TextView) findViewById(R.id.tv_memoir_first_use_date);
        showFirstUseDate();

        usedDaysView = (TextView) findViewById(R.id.tv_memoir_used_days);
        showUsedDays();

        familyCountView = (TextView) findViewById(R.id.tv_memoir_family_count);
        showFamilyCount();

        noBackupDaysView = (TextView) findViewById(R.id.tv_memoir_no_backup_days);
        showNoBackupDays();

        photoCountView = (TextView) findViewById(R.id.tv_memoir_photo_count);
        showPhotoCount();

        videoCountView = (TextView) findViewById(R.id.tv_memoir_video_count);
        showVideoCount();

        avatarLayout = (ViewGroup) findViewById(R.id.ll_memoir_avatar);

        buyVipLayout = (ViewGroup) findViewById(R.id.ll_memoir_buy_vip);
        buyVipLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ReportFacade.report(85299);
                // The purchase flow is started with this activity as context before this screen
                // finishes itself.
                PaymentBusiness.getInstance().startPurchase(MemoirActivity.this, "memoir");
                finish();
            }
        });
        ReportFacade.report(85298);

        photoImage = (RoundedImageView) findViewById(R.id.img_memoir_photo);
        // Polling begins only after photoImage is bound, because startPhotoPolling returns early
        // while it is null.
        startPhotoPolling();

        friendImage1 = (RoundedImageView) findViewById(R.id.img_memoir_friend_1);
        friendImage2 = (RoundedImageView) findViewById(R.id.img_memoir_friend_2);
        friendImage3 = (RoundedImageView) findViewById(R.id.img_memoir_friend_3);
        friendImage4 = (RoundedImageView) findViewById(R.id.img_memoir_friend_4);

        sameMemoirView = (TextView) findViewById(R.id.tv_memoir_friend_same_memoir);

        // Must run after the friend image views are bound, since showAvatars hands them to
        // loadAvatar.
        showAvatars();
    }

    private void showFirstUseDate() {
        if (firstUseDateView == null) {
            return;
        }

        ReportFacade.report(85297);

        String firstUserDate = formatFirstUseDate(memoirInfo);

        String text = String.format(getString(R.string.memoir_first_user_date), firstUserDate);
        SpannableString firstUserDateText = new SpannableString(text);
        // The highlight runs from index 3 to length minus 2. With a 20-character text it covers
        // indices 3 to 17 and leaves the last two unstyled. These fixed offsets line up with the
        // date only if the resource text around it has those lengths.
        firstUserDateText.setSpan(new TextAppearanceSpan(
                        "sans-serif-medium",
                        Typeface.NORMAL,
                        ResourceUtils.dpToPx(15),
                        ColorStateList.valueOf(getResources().getColor(R.color.standard_blue)),
                        null),
                3, text.length() - 2, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        firstUseDateView.setText(firstUserDateText);
    }

    private String formatFirstUseDate(GetMemoirInfosResp memoirInfo) {
        if (memoirInfo == null) {
            return "";
        }
        // take_time is treated as a day count. For 10 days it is 10 × 86,400,000 = 864,000,000 ms.
        // The 24L literal makes the product long so large day counts do not overflow int.
        long useDayMills = memoirInfo.take_time * 24L * 60L * 60L * 1000L;
        long firstUseDate = System.currentTimeMillis() - useDayMills;

        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(firstUseDate);

        // Calendar months are zero-based, so 1 is added. The result is year, month and day joined
        // with their unit characters, in the device's default time zone.
        return c.get(Calendar.YEAR) + "年" +
                (c.get(Calendar.MONTH) + 1) + "月" +
                c.get(Calendar.DAY_OF_MONTH) + "日";
    }

    private void showUsedDays() {
        if (usedDaysView == null) {
            return;
        }
        // take_time is shown as the same day count that formatFirstUseDate subtracts from now.
        String text = String.format(getString(R.string.memoir_used_days), String.valueOf(memoirInfo.take_time));
        SpannableString usedDaysText = new SpannableString(text);
        usedDaysText.setSpan(new TextAppearanceSpan(
                        "sans-serif-medium",
                        Typeface.NORMAL,
                        ResourceUtils.dpToPx(15),
                        ColorStateList.valueOf(getResources().getColor(R.color.standard_blue)),
                        null),
                4, text.length() - 8, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        usedDaysView.setText(usedDaysText);

    }

    private void showFamilyCount() {
        if (familyCountView == null) {
            return;
        }
        // A zero or negative family count hides the line entirely, and skips its report event.
        if (memoirInfo.familyNum <= 0) {
            familyCountView.setVisibility(View.GONE);
            return;
        }

        ReportFacade.report(85295);

        familyCountView.setVisibility(View.VISIBLE);

        String text = String.format(getString(R.string.memoir_family_count), String.valueOf(memoirInfo.familyNum));
        SpannableString familyCountText = new SpannableString(text);
        familyCountText.setSpan(new TextAppearanceSpan(
                        "sans-serif-medium",
                        Typeface.NORMAL,
                        ResourceUtils.dpToPx(15),
                        ColorStateList.valueOf(getResources().getColor(R.color.standard_blue)),
                        null),
                4, text.length() - 9, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        if (familyCountView != null) {
            familyCountView.setText(familyCountText);
        }
    }

    private void showNoBackupDays() {
        if (noBackupDaysView == null) {
            return;
        }
        // Shows backup_time through the no-backup-days resource; its value is not range-checked.
        String text = String.format(getString(R.string.memoir_no_backup_days), String.valueOf(memoirInfo.backup_time));
        SpannableString noBackupDaysText = new SpannableString(text);
        noBackupDaysText.setSpan(new TextAppearanceSpan(
                        "sans-serif-medium",
                        Typeface.NORMAL,
                        ResourceUtils.dpToPx(15),
                        ColorStateList.valueOf(getResources().getColor(R.color.standard_blue)),
                        null),
                4, text.length() - 9, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        noBackupDaysView.setText(noBackupDaysText);
    }

    private void showPhotoCount() {
        if (photoCountView == null) {
            return;
        }
        String text = String.format(getString(R.string.memoir_photo_count), String.valueOf(memoirInfo.photoNum));
        SpannableString photoCountText = new SpannableString(text);
        photoCountText.setSpan(new TextAppearanceSpan(
                        "sans-serif-medium",
                        Typeface.NORMAL,
                        ResourceUtils.dpToPx(15),
                        ColorStateList.valueOf(getResources().getColor(R.color.standard_blue)),
                        null),
                0, text.length() - 3, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        photoCountView.setText(photoCountText);
    }

    private void showVideoCount() {
        if (videoCountView == null) {
            return;
        }
        String text = String.format(getString(R.string.memoir_video_count), String.valueOf(memoirInfo.vedioNum));
        SpannableString videoCountText = new SpannableString(text);
        videoCountText.setSpan(new TextAppearanceSpan(
                        "sans-serif-medium",
                        Typeface.NORMAL,
                        ResourceUtils.dpToPx(15),
                        ColorStateList.valueOf(getResources().getColor(R.color.standard_blue)),
                        null),
                0, text.length() - 5, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        videoCountView.setText(videoCountText);
    }

    private void showAvatars() {
        if (sameMemoirView == null || avatarLayout == null) {
            return;
        }
        // With no avatar links both the caption and the avatar row are hidden, and the report
        // below is not sent.
        if (memoirInfo.avatarLink == null || memoirInfo.avatarLink.isEmpty()) {
            sameMemoirView.setVisibility(View.GONE);
            avatarLayout.setVisibility(View.GONE);
            return;
        }

        ReportFacade.report(85296);

        sameMemoirView.setVisibility(View.VISIBLE);
        avatarLayout.setVisibility(View.VISIBLE);
        // Must be set before any loadAvatar call, which reads it for the corner radius.
        avatarSize = ResourceUtils.dpToPx(27.5f);
        // Only the first four links get an image view. Links beyond the fourth are counted in the
        // mask text but not loaded.
        loadAvatar(friendImage1, memoirInfo.avatarLink.get(0));

        int size = memoirInfo.avatarLink.size();
        if (size > 1) {
            loadAvatar(friendImage2, memoirInfo.avatarLink.get(1));
        }
        if (size > 2) {
            loadAvatar(friendImage3, memoirInfo.avatarLink.get(2));
        }
        if (size > 3) {
            loadAvatar(friendImage4, memoirInfo.avatarLink.get(3));
        }
        // Shows a count of size minus 3. For 6 links it reads "+3", which counts the fourth link
        // onward. Locale.ENGLISH keeps the digits Western whatever the device locale.
        if (size > 4) {
            maskImage = (ImageView) findViewById(R.id.img_memoir_mask);
            maskImage.setVisibility(View.VISIBLE);

            maskCountView = (TextView) findViewById(R.id.tv_memoir_mask_count);
            maskCountView.setVisibility(View.VISIBLE);
            maskCountView.setText(String.format(Locale.ENGLISH, "+%d", size - 3));
        }
    }

    /**
     * Loads one avatar URL with no disk cache, applying a rounded-corner transform with avatarSize
     * on every corner, then a circle crop and a cross-fade. Glide.with(this) ties the request to
     * this activity, so it stops when the activity is destroyed.
     */
    private void loadAvatar(RoundedImageView imageView, String url) {
        imageView.setVisibility(View.VISIBLE);
        Glide.with(this)
                .asDrawable()
                .load(url)
                .apply(RequestOptions.bitmapTransform(new RoundedCornersTransform(this, avatarSize, avatarSize, avatarSize, avatarSize)))
                .apply(RequestOptions.diskCacheStrategyOf(DiskCacheStrategy.NONE))
                .apply(RequestOptions.circleCropTransform())
                .transition(com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions.withCrossFade()).into(imageView);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Consumes the back key, so the user can leave only through the skip link or the buy-VIP
        // area. All other keys go to the default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
