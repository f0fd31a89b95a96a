/*
 * Collects a baby's name, birthday and portrait on one screen and turns them, together with a list
 * of face items, into a new baby album. The album is either stored locally through
 * BabyAlbumManager or, when a cloud login is active, first uploaded through BabyCloudManager.
 * onCreate runs parseIntent, then initView, then initData, and that order matters because the
 * later two read fromSource, babyName and faceItems. A tap on the create button checks the input
 * and then either opens a photo picker, when no face items arrived, or hands createBabyAlbum to a
 * worker thread that posts its result back to the UI thread. On success the timeline activity
 * opens and this one finishes, unless fromSource is 49, in which case a BabyCreateAnimView overlay
 * takes over.
 */
package com.tencent.gallerymanager.business.babyalbum.ui;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.request.RequestOptions;
import com.tencent.gallerymanager.R;
import com.tencent.gallerymanager.analytics.report.ReportFacade;
import com.tencent.gallerymanager.business.babyalbum.bean.BabyAccount;
import com.tencent.gallerymanager.business.babyalbum.bean.BabyCloudAccount;
import com.tencent.gallerymanager.business.babyalbum.bean.BabyFaceDbItem;
import com.tencent.gallerymanager.business.babyalbum.ui.babyshare.BabyCreateAnimView;
import com.tencent.gallerymanager.business.babyalbum.ui.view.CustomDatePickerDialog;
import com.tencent.gallerymanager.model.AbsImageInfo;
import com.tencent.gallerymanager.babyalbum.BabyAlbumManager;
import com.tencent.gallerymanager.babyalbum.cloud.BabyCloudManager;
import com.tencent.gallerymanager.babyalbum.cloud.ResultCallback;
import com.tencent.gallerymanager.babyalbum.data.feed.LunarDateConverter;
import com.tencent.gallerymanager.n.e.message.StatusEvent;
import com.tencent.gallerymanager.promo.task.TaskManager;
import com.tencent.gallerymanager.prefs.StoragePaths;
import com.tencent.gallerymanager.ui.base.BaseFragmentTintBarActivity;
import com.tencent.gallerymanager.ui.dialog.Base.DialogManager;
import com.tencent.gallerymanager.ui.main.selectphoto.SelectPhotoManager;
import com.tencent.gallerymanager.ui.main.selectphoto.listener.SelectListener;
import com.tencent.gallerymanager.util.ToastUtils;
import com.tencent.gallerymanager.util.cache.ThreadPoolManager;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Random;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

import org.greenrobot.eventbus.EventBus;

/**
 * Acts as its own click listener for the back, birthday and create views. Its fields are shared
 * between the UI thread and the worker thread that runs createBabyAlbum.
 */
public class BabyAlbumInfoActivity extends BaseFragmentTintBarActivity implements View.OnClickListener {

    private EditText nameEdit;

    private TextView birthdayView;

    private TextView createAlbumView;

    private ImageView portraitView;

    /**
     * Created in initView with the pattern yyyy-MM-dd and used for both the initial birthday text
     * and solar dates picked later.
     */
    private SimpleDateFormat dateFormat;
    /**
     * Created in initData, then filled in by the date picker, the create click and the photo
     * picker, and finally read by both create paths.
     */
    private BabyAccount babyAccount;
    /**
     * parseIntent replaces this list with the intent extra, which may be null. The photo picker
     * refills it in place.
     */
    private ArrayList<BabyFaceDbItem> faceItems = new ArrayList<>();
    private ViewGroup rootView;
    /**
     * Only created by initAnimView, and initAnimView only acts when fromSource is 49. Elsewhere it
     * stays null, which is why onCreateFailed and showCreateComplete check it first.
     */
    private BabyCreateAnimView createAnimView;
    // true when the activity was opened without face items and the user has to pick photos
    private boolean needSelectPhotos;

    private int pageType = 2;
    /**
     * Read from the data_type extra and switched to 1 after photos are picked. It is passed
     * unchanged to addAccount or addCloudAccount.
     */
    private int dataType = 0;
    /**
     * Number of existing accounts when the screen opened. It chooses the default name and which
     * report item each click records.
     */
    private int babyCount = 0;
    /**
     * Set on the UI thread before the create task is submitted and cleared by the worker once
     * createBabyAlbum returns, so taps in between start no second task.
     */
    private AtomicBoolean isCreating = new AtomicBoolean(false);
    private String babyName;
    private String portraitPath;
    /**
     * Stays 0 when the data_from extra is absent; the static starters always send it. The value 49
     * switches the button text, the bottom views and the result handling.
     */
    private int fromSource;

    /**
     * Can be called from the cloud callback thread, so all of its work is posted to the UI thread.
     * It dismisses the loading dialog and releases any overlay before telling the user.
     */
    private void onCreateFailed(final int i, final BabyAccount account) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                BabyAlbumInfoActivity.this.dismissLoadingDialog();
                if (BabyAlbumInfoActivity.this.createAnimView != null) {
                    BabyAlbumInfoActivity.this.createAnimView.release();
                }
                // Code -12 gets a dialog with a single dismiss button and returns early. Every
                // other code, including the -1 from the local path and 0 from a failed cloud
                // insert, falls through to the orange top tip.
                if (i == -12) {
                    DialogManager.DialogBuilder dialogBuilder = new DialogManager.DialogBuilder(BabyAlbumInfoActivity.this, BabyAlbumInfoActivity.class);
                    dialogBuilder.setTitleRes(R.string.share_album_num_tips);
                    dialogBuilder.setMessageRes(R.string.share_album_num_over);
                    dialogBuilder.setNegativeButton(R.string.known, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int which) {
                            dialogInterface.cancel();
                        }
                    });
                    dialogBuilder.createDialog(52).show();
                    return;
                }
                ToastUtils.showTopTip("\u5347\u7ea7\u5931\u8d25\u8bf7\u91cd\u8bd5\uff01", ToastUtils.TipType.TYPE_ORANGE);
            }
        });
    }

    /**
     * Passes true and the created account to the overlay. It only acts when initAnimView has built
     * one, so outside the fromSource 49 flow it does nothing.
     */
    private void showCreateComplete(BabyAccount account) {
        BabyCreateAnimView babyCreateAnimView = this.createAnimView;
        if (babyCreateAnimView != null) {
            babyCreateAnimView.onLoadComplete(true, account);
        }
    }

    /**
     * Runs on a worker thread. With a cloud login it delegates entirely; otherwise it needs both
     * babyAccount and faceItems and does nothing when either is null.
     */
    private void createBabyAlbum() {
        if (BabyAlbumManager.getInstance().isCloudLogin()) {
            TaskManager.getInstance().recordClick(7000);
            createCloudBabyAlbum();
        } else if (this.babyAccount == null || this.faceItems == null) {
        } else {
            TaskManager.getInstance().recordClick(7000);
            initAnimView();
            // The local id is a random int from 0 up to, but not including, 10000000. For example,
            // nextInt returning 4821 gives babyId 4821, which is later sent to the timeline as the
            // key "4821".
            Random random = new Random();
            int nextInt = random.nextInt(10000000);
            this.babyAccount.babyId = nextInt;
            this.babyAccount.createTime = System.currentTimeMillis();
            this.babyAccount.modifyTime = System.currentTimeMillis();
            String faceCoverDir = StoragePaths.getFaceCoverDir();
            // A portrait that is not already inside the face cover directory is copied there by
            // savePortraitFile. When that returns null, the previous path is kept.
            if (!this.babyAccount.portrait.contains(faceCoverDir)) {
                BabyAccount account = this.babyAccount;
                String savedPortrait = account.savePortraitFile(account.portrait);
                String portraitInfo = "portrait=" + savedPortrait;
                if (savedPortrait != null) {
                    this.babyAccount.portrait = savedPortrait;
                }
            }
            // Picks one report item by three flows: photos still to be picked, first baby, or a
            // later baby. Each flow is split again by birthday type 0 versus any other type.
            if (this.needSelectPhotos) {
                if (this.babyAccount.babyBirthdayType == 0) {
                    ReportFacade.addItem(84335);
                } else {
                    ReportFacade.addItem(84336);
                }
                ReportFacade.addItem(84338);
            } else if (this.babyCount == 0) {
                if (this.babyAccount.babyBirthdayType == 0) {
                    ReportFacade.addItem(84298);
                } else {
                    ReportFacade.addItem(84299);
                }
            } else if (this.babyAccount.babyBirthdayType == 0) {
                ReportFacade.addItem(84329);
            } else {
                ReportFacade.addItem(84330);
            }
            String createInfo = "babay_id=" + nextInt + " lastBabySize=" + BabyAlbumManager.getInstance().getItemCount();
            // The store call runs on this worker thread, and its boolean is captured as final so
            // the UI runnable can branch on it.
            final boolean added = BabyAlbumManager.getInstance().addAccount(this.babyAccount, this.faceItems, this.dataType);
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    BabyAlbumInfoActivity.this.dismissLoadingDialog();
                    if (added) {
                        // The new id becomes the current baby and StatusEvent(10) is posted on
                        // EventBus before any navigation, so subscribers can react to the new
                        // album.
                        BabyAlbumManager.getInstance().setCurrentBabyId(BabyAlbumInfoActivity.this.babyAccount.babyId);
                        EventBus.getDefault().post(new StatusEvent(10));
                        // With fromSource 49 the activity stays open for the overlay. Otherwise it
                        // shows a green tip, opens the timeline with type 1 and the id as a
                        // string, and finishes.
                        if (BabyAlbumInfoActivity.this.fromSource == 49) {
                            BabyAlbumInfoActivity.this.showCreateComplete(BabyAlbumInfoActivity.this.babyAccount);
                            return;
                        }
                        ToastUtils.showBottomTip("\u5b9d\u5b9d\u76f8\u518c\u521b\u5efa\u6210\u529f", ToastUtils.TipType.TYPE_GREEN);
                        BabyAlbumMainTimelineActivity.startWithAccountKey(BabyAlbumInfoActivity.this, 1, "" + BabyAlbumInfoActivity.this.babyAccount.babyId, 103);
                        BabyAlbumInfoActivity.this.finish();
                        return;
                    } else if (BabyAlbumInfoActivity.this.fromSource == 49) {
                        BabyAlbumInfoActivity.this.onCreateFailed(-1, BabyAlbumInfoActivity.this.babyAccount);
                        return;
                    } else {
                        ToastUtils.showBottomTip("\u521b\u5efa\u5931\u8d25\u8bf7\u91cd\u8bd5\uff01", ToastUtils.TipType.TYPE_ORANGE);
                        return;
                    }
                }
            });
        }
    }

    /**
     * Unlike the local path, this generates no babyId; the album key comes back from uploadAccount
     * instead. The worker blocks on a one-count latch for at most 10 seconds, so it can return
     * before the callback runs, and the callback may still finish the work later.
     */
    private void createCloudBabyAlbum() {
        if (this.babyAccount == null || this.faceItems == null) {
            return;
        }
        initAnimView();
        this.babyAccount.createTime = System.currentTimeMillis();
        this.babyAccount.modifyTime = System.currentTimeMillis();
        String faceCoverDir = StoragePaths.getFaceCoverDir();
        if (!this.babyAccount.portrait.contains(faceCoverDir)) {
            BabyAccount account = this.babyAccount;
            String savedPortrait = account.savePortraitFile(account.portrait);
            String portraitInfo = "portrait=" + savedPortrait;
            if (savedPortrait != null) {
                this.babyAccount.portrait = savedPortrait;
            }
        }
        final CountDownLatch countDownLatch = new CountDownLatch(1);
        BabyCloudManager.getInstance().uploadAccount(this.babyAccount, this.faceItems, new ResultCallback<BabyCloudAccount>() {
            @Override
            public void onResult(final int ret, final BabyCloudAccount babyCloudAccount, Object object) {
                // Success needs ret 0 and a non-empty album key. Otherwise onCreateFailed receives
                // the server's ret, so -12 shows the limit dialog while ret 0 with no key shows
                // the generic tip.
                if (ret == 0) {
                    if (babyCloudAccount != null && !TextUtils.isEmpty(babyCloudAccount.getAlbumKey())) {
                        BabyAlbumManager.getInstance().getItemCount();
                        // The insert runs on the callback's thread, before the result is posted to
                        // the UI thread.
                        final boolean added = BabyAlbumManager.getInstance().addCloudAccount(babyCloudAccount, BabyAlbumInfoActivity.this.faceItems, BabyAlbumInfoActivity.this.dataType);
                        String resultInfo = "isok=" + added;
                        BabyAlbumInfoActivity.this.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                BabyAlbumInfoActivity.this.dismissLoadingDialog();
                                if (added) {
                                    // The album key, not a numeric id, becomes current. The
                                    // timeline is opened with type 2 and that key.
                                    BabyAlbumManager.getInstance().setCurrentAlbumId(babyCloudAccount.getAlbumKey());
                                    EventBus.getDefault().post(new StatusEvent(10));
                                    if (BabyAlbumInfoActivity.this.fromSource == 49) {
                                        BabyAlbumInfoActivity.this.showCreateComplete(babyCloudAccount);
                                        return;
                                    }
                                    ToastUtils.showBottomTip("\u5b9d\u5b9d\u76f8\u518c\u521b\u5efa\u6210\u529f", ToastUtils.TipType.TYPE_GREEN);
                                    BabyAlbumMainTimelineActivity.startWithAccountKey(BabyAlbumInfoActivity.this, 2, babyCloudAccount.getAlbumKey(), 103);
                                    BabyAlbumInfoActivity.this.finish();
                                    return;
                                } else if (BabyAlbumInfoActivity.this.fromSource == 49) {
                                    BabyAlbumInfoActivity.this.onCreateFailed(ret, babyCloudAccount);
                                    return;
                                } else {
                                    ToastUtils.showBottomTip("\u521b\u5efa\u5931\u8d25\u8bf7\u91cd\u8bd5\uff01", ToastUtils.TipType.TYPE_ORANGE);
                                    return;
                                }
                            }
                        });
                    } else {
                        BabyAlbumInfoActivity.this.onCreateFailed(ret, babyCloudAccount);
                    }
                } else {
                    BabyAlbumInfoActivity.this.onCreateFailed(ret, babyCloudAccount);
                }
                // Counted down after every branch above, which lets the waiting worker continue
                // before the timeout.
                countDownLatch.countDown();
            }
        });
        try {
            // The boolean from await is not read, so a timeout and a delivered result look the
            // same to the caller. An interruption only prints its stack trace.
            countDownLatch.await(10L, TimeUnit.SECONDS);
        } catch (InterruptedException e2) {
            e2.printStackTrace();
        }
    }

    private void selectBabyPhotos() {
        // Opens a multi-select picker without a header, counter, edit or select-all controls.
        // Confirming the selection starts album creation directly, without a second tap on the
        // button.
        SelectPhotoManager.getInstance().setShowHeader(false).setAllowPreview(true).setShowSelectAll(false).setMultiSelect(true).setFullScreen(false).setShowCounter(false).setShowEdit(false).setShowCheckAll(false).startCloudSelect(this, new SelectListener() {
            @Override
            public void onConfirm(FragmentActivity fragmentActivity, List<AbsImageInfo> list) {
                // An empty or null selection leaves everything unchanged, so needSelectPhotos
                // stays true and the button opens the picker again.
                if (list == null || list.isEmpty()) {
                    return;
                }
                ArrayList arrayList = new ArrayList();
                Iterator<AbsImageInfo> it = list.iterator();
                while (it.hasNext()) {
                    AbsImageInfo next = it.next();
                    // Each picked image becomes a face item whose path and key are both its
                    // display path, with -1 as the third argument.
                    arrayList.add(new BabyFaceDbItem(next.getDisplayPath(), next.getDisplayPath(), -1));
                }
                if (BabyAlbumInfoActivity.this.faceItems == null) {
                    BabyAlbumInfoActivity.this.faceItems = new ArrayList<>();
                }
                // Clearing and refilling keeps the same list object and replaces any earlier
                // selection, rather than adding to it.
                BabyAlbumInfoActivity.this.faceItems.clear();
                BabyAlbumInfoActivity.this.faceItems.addAll(arrayList);
                if (BabyAlbumInfoActivity.this.faceItems.isEmpty()) {
                    return;
                }
                // Marks the face items as coming from picked photos before the worker reads
                // dataType.
                BabyAlbumInfoActivity.this.dataType = 1;
                // The first picked image becomes the portrait. Its saved copy is used when
                // savePortraitFile returns non-null; otherwise the raw key is used.
                String savedPortrait = BabyAlbumInfoActivity.this.babyAccount.savePortraitFile(((BabyFaceDbItem) BabyAlbumInfoActivity.this.faceItems.get(0)).imageKey);
                String portraitInfo = "portrait=" + savedPortrait;
                if (savedPortrait != null) {
                    BabyAlbumInfoActivity.this.babyAccount.portrait = savedPortrait;
                } else {
                    BabyAlbumInfoActivity.this.babyAccount.portrait = ((BabyFaceDbItem) BabyAlbumInfoActivity.this.faceItems.get(0)).imageKey;
                }
                com.bumptech.glide.Glide.with(BabyAlbumInfoActivity.this).load(BabyAlbumInfoActivity.this.babyAccount.portrait).apply(RequestOptions.circleCropTransform()).into(BabyAlbumInfoActivity.this.portraitView);
                BabyAlbumInfoActivity.this.showLoading("\u5b9d\u5b9d\u76f8\u518c\u521b\u5efa\u4e2d\u2026");
                // Creation runs on the common pool under the task name create_baby_album, which is
                // the same path the button uses.
                ThreadPoolManager.getInstance().submitCommon(new Runnable() {
                    @Override
                    public void run() {
                        BabyAlbumInfoActivity.this.createBabyAlbum();
                    }
                }, "create_baby_album");
            }
        });
    }

    private void parseIntent() {
        Intent intent = getIntent();
        // finish() only schedules the close, so onCreate still goes on to build the views after
        // this returns.
        if (intent == null || !intent.hasExtra("data_list")) {
            finish();
            return;
        }
        // The extra can produce a null list. The check below treats null and empty alike.
        this.faceItems = intent.getParcelableArrayListExtra("data_list");
        if (intent.hasExtra("data_type")) {
            this.dataType = intent.getIntExtra("data_type", 0);
        }
        if (intent.hasExtra("data_from")) {
            // The default 103 only applies if the key exists without an int value. With no key at
            // all, fromSource keeps its initial 0.
            this.fromSource = intent.getIntExtra("data_from", 103);
        }
        if (intent.hasExtra("data_name")) {
            this.babyName = intent.getStringExtra("data_name");
        }
        if (intent.hasExtra("data_protrait")) {
            this.portraitPath = intent.getStringExtra("data_protrait");
        }
        ArrayList<BabyFaceDbItem> arrayList = this.faceItems;
        // With no face items the screen switches to picking photos first, and that flow is
        // reported once here.
        if (arrayList == null || arrayList.isEmpty()) {
            ReportFacade.addItem(84332);
            this.needSelectPhotos = true;
        }
        // Read once at launch. It is not refreshed after an album is created.
        int itemCount = BabyAlbumManager.getInstance().getAccountCount();
        this.babyCount = itemCount;
        if (itemCount > 0 && !this.needSelectPhotos) {
            ReportFacade.addItem(84326);
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Hides the keyboard whenever the activity stops, whether it is finishing or not.
        hideSoftInput();
    }

    private void hideSoftInput() {
        if (this.nameEdit != null) {
            ((InputMethodManager) getApplicationContext().getSystemService("input_method")).hideSoftInputFromWindow(this.nameEdit.getWindowToken(), 0);
        }
    }

    private void initData() {
        // The birthday defaults to the current time with type 0, so the zero-birthday check in
        // onClick only fails if something resets it.
        this.babyAccount = new BabyAccount();
        this.babyAccount.babyBirthday = new Date().getTime();
        this.babyAccount.babyBirthdayType = 0;
        // With no face items the portrait is still null, so only the placeholder shows. The button
        // text set here overrides the text initView chose, because this runs afterwards.
        if (this.faceItems == null || this.faceItems.isEmpty()) {
            ((RequestBuilder) com.bumptech.glide.Glide.with(this).load(this.babyAccount.portrait).placeholder(R.mipmap.account_default)).apply(RequestOptions.circleCropTransform()).into(this.portraitView);
            TextView textView = this.createAlbumView;
            if (textView != null) {
                textView.setText("挑选宝宝照片");
            }
        } else {
            BabyFaceDbItem babyFaceDbItem = this.faceItems.get(0);
            // Portrait priority: the passed portrait file if it exists, then the first item's
            // image path if that file exists, and otherwise the first item's key.
            if (!TextUtils.isEmpty(this.portraitPath) && new File(this.portraitPath).exists()) {
                this.babyAccount.portrait = this.portraitPath;
            } else if (!TextUtils.isEmpty(babyFaceDbItem.imagePath) && new File(babyFaceDbItem.imagePath).exists()) {
                this.babyAccount.portrait = babyFaceDbItem.imagePath;
            } else {
                this.babyAccount.portrait = babyFaceDbItem.imageKey;
            }
            // The gender comes from the face label stored for the first item's key.
            this.babyAccount.babyGender = BabyAlbumManager.getInstance().getFaceLabel(babyFaceDbItem.imageKey);
            com.bumptech.glide.Glide.with(this).load(this.babyAccount.portrait).apply(RequestOptions.circleCropTransform()).into(this.portraitView);
        }
        // The default name applies only when no name came in, and an empty extra counts as none.
        // Counts 0, 1 and 2 each get their own name; 3 or more share one.
        if (TextUtils.isEmpty(this.babyName)) {
            int i = this.babyCount;
            if (i == 0) {
                this.nameEdit.setText("大宝");
            } else if (i == 1) {
                this.nameEdit.setText("二宝");
            } else if (i == 2) {
                this.nameEdit.setText("三宝");
            } else {
                this.nameEdit.setText("宝宝");
            }
        }
    }

    private void initView() {
        findViewById(R.id.iv_back).setOnClickListener(this);
        findViewById(R.id.iv_more).setVisibility(View.GONE);
        this.rootView = (ViewGroup) findViewById(R.id.baby_info_root);
        this.portraitView = (ImageView) findViewById(R.id.baby_info_head_portrait);
        this.nameEdit = (EditText) findViewById(R.id.baby_info_name);
        this.birthdayView = (TextView) findViewById(R.id.baby_info_birthday);
        this.createAlbumView = (TextView) findViewById(R.id.baby_info_create_album);
        View createAlbumSubView = findViewById(R.id.baby_info_create_album_sub);
        View bottomView = findViewById(R.id.bottom);
        // The overlay flow shows the sub view, hides the bottom view and uses a different button
        // text from the normal flow.
        if (this.fromSource == 49) {
            createAlbumSubView.setVisibility(View.VISIBLE);
            bottomView.setVisibility(View.GONE);
            this.createAlbumView.setText("立即升级");
        } else {
            createAlbumSubView.setVisibility(View.GONE);
            bottomView.setVisibility(View.VISIBLE);
            this.createAlbumView.setText("生成宝宝相册");
        }
        this.createAlbumView.setOnClickListener(this);
        this.birthdayView.setOnClickListener(this);
        this.dateFormat = new SimpleDateFormat("yyyy-MM-dd");
        // The text starts at today's date, matching the default birthday set in initData.
        this.birthdayView.setText(this.dateFormat.format(new Date()));
        // The filter is installed before the intent name is set, so a name longer than 6
        // characters is cut to 6.
        this.nameEdit.setFilters(new InputFilter[]{new InputFilter.LengthFilter(6)});
        if (!TextUtils.isEmpty(this.babyName)) {
            this.nameEdit.setText(this.babyName);
        }
        this.nameEdit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Moves the cursor to the end of the text on each tap, then records one report
                // item using the same three-way split as the other clicks.
                int length = BabyAlbumInfoActivity.this.nameEdit.getText().toString().length();
                BabyAlbumInfoActivity.this.nameEdit.setSelection(length);
                if (BabyAlbumInfoActivity.this.needSelectPhotos) {
                    ReportFacade.addItem(84333);
                } else if (BabyAlbumInfoActivity.this.babyCount == 0) {
                    ReportFacade.addItem(84296);
                } else {
                    ReportFacade.addItem(84327);
                }
            }
        });
    }

    private void showDatePicker() {
        CustomDatePickerDialog customDatePickerDialog = new CustomDatePickerDialog(this, new CustomDatePickerDialog.DatePickerConfirmListener() {
            @Override
            public void onDateConfirmed(Date date, int i) {
                String dateText;
                // Type 0 shows a solar date; any other type shows a lunar date.
                String pickInfo = "time=" + date.toLocaleString() + " type=" + i;
                if (i == 0) {
                    dateText = BabyAlbumInfoActivity.this.dateFormat.format(date);
                    BabyAlbumInfoActivity.this.birthdayView.setText(dateText);
                } else {
                    Calendar calendar = Calendar.getInstance();
                    try {
                        calendar.setTime(date);
                        String monthInfo = "month=" + calendar.get(Calendar.MONTH);
                        // Calendar.MONTH is zero-based, so 1 is added. For example, a date in
                        // March has MONTH 2 and is passed as month 3, and the result is read as
                        // year, month and day.
                        int[] lunarDate = LunarDateConverter.solarToLunar(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH) + 1, calendar.get(Calendar.DAY_OF_MONTH));
                        dateText = "农历:" + lunarDate[0] + "年" + lunarDate[1] + "月" + lunarDate[2] + "日";
                        BabyAlbumInfoActivity.this.birthdayView.setText(dateText);
                    } catch (Exception e2) {
                        e2.printStackTrace();
                    }
                }
                // The account always keeps the picked solar millis. The type records which form to
                // display.
                if (BabyAlbumInfoActivity.this.babyAccount != null) {
                    BabyAlbumInfoActivity.this.babyAccount.babyBirthday = date.getTime();
                    BabyAlbumInfoActivity.this.babyAccount.babyBirthdayType = i;
                }
            }
        });
        // Reopens the picker on the stored birthday and type, so it shows the last choice instead
        // of its own default.
        if (this.babyAccount != null && this.babyAccount.babyBirthday != 0) {
            customDatePickerDialog.updateDatePicker(this.babyAccount.babyBirthday, this.babyAccount.babyBirthdayType);
        }
        // The dialog is not shown while finishing, and a failure to show it is caught and only
        // printed.
        if (!isFinishing()) {
            try {
                customDatePickerDialog.show();
            } catch (Exception e2) {
                e2.printStackTrace();
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onCreate(Bundle bundle) {
        // parseIntent must come first, because initView and initData depend on what it reads.
        super.onCreate(bundle);
        parseIntent();
        setContentView(R.layout.activity_babyinfo);
        initView();
        initData();
    }

    /**
     * Sends dataType 0, source 103 and empty name and portrait. Because both are empty, initData
     * falls back to the default name and to the face item's image for the portrait.
     */
    public static void start(Context context, ArrayList<BabyFaceDbItem> arrayList) {
        startWithOptions(context, arrayList, 0, 103, "", "");
    }

    public static void startWithType(Context context, ArrayList<BabyFaceDbItem> arrayList, int i) {
        startWithOptions(context, arrayList, i, 103, "", "");
    }

    public static void startFromSource(Context context, ArrayList<BabyFaceDbItem> arrayList, int fromSource, String name, String portrait) {
        startWithOptions(context, arrayList, 0, fromSource, name, portrait);
    }

    /**
     * FLAG_ACTIVITY_NEW_TASK lets a non-activity context start this screen. Each extra key here
     * must match the one parseIntent reads.
     */
    public static void startWithOptions(Context context, ArrayList<BabyFaceDbItem> arrayList, int dataType, int fromSource, String name, String portrait) {
        Intent intent = new Intent(context, BabyAlbumInfoActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putParcelableArrayListExtra("data_list", arrayList);
        intent.putExtra("data_type", dataType);
        intent.putExtra("data_from", fromSource);
        intent.putExtra("data_name", name);
        intent.putExtra("data_protrait", portrait);
        context.startActivity(intent);
    }

    /**
     * Does nothing unless fromSource is 49. The overlay is built on the UI thread because both
     * create paths call this from a worker.
     */
    private void initAnimView() {
        if (this.fromSource != 49) {
            return;
        }
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (BabyAlbumInfoActivity.this.rootView != null) {
                    BabyAlbumInfoActivity.this.createAnimView = new BabyCreateAnimView(BabyAlbumInfoActivity.this, BabyAlbumInfoActivity.this.rootView, new BabyCreateAnimView.OnAccountSelectedListener() {
                        @Override
                        public void onAccountSelected(BabyAccount account) {
                            // Once the overlay hands back an account, this reports it and opens
                            // the timeline: type 2 with the album key for cloud accounts, or type
                            // 1 with the numeric id as a string for local ones. It then stops the
                            // animation and finishes. A null account is ignored.
                            ReportFacade.addItem(84883);
                            if (account != null) {
                                if (account instanceof BabyCloudAccount) {
                                    BabyAlbumMainTimelineActivity.startWithAccountKey(BabyAlbumInfoActivity.this, 2, ((BabyCloudAccount) account).getAlbumKey(), BabyAlbumInfoActivity.this.fromSource);
                                } else {
                                    BabyAlbumMainTimelineActivity.startWithAccountKey(BabyAlbumInfoActivity.this, 1, "" + account.babyId, BabyAlbumInfoActivity.this.fromSource);
                                }
                                BabyAlbumInfoActivity.this.createAnimView.stopAnimation();
                                BabyAlbumInfoActivity.this.finish();
                            }
                        }
                    });
                }
            }
        });
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.baby_info_birthday:
                // Records one report item by flow, then opens the date picker.
                if (this.needSelectPhotos) {
                    ReportFacade.addItem(84334);
                } else if (this.babyCount == 0) {
                    ReportFacade.addItem(84297);
                } else {
                    ReportFacade.addItem(84328);
                }
                showDatePicker();
                return;
            case R.id.baby_info_create_album:
                if (this.needSelectPhotos) {
                    ReportFacade.addItem(84337);
                } else if (this.babyCount == 0) {
                    ReportFacade.addItem(84300);
                } else {
                    ReportFacade.addItem(84331);
                }
                String string = this.nameEdit.getText().toString();
                // An empty name stops here with a tip. No length check is needed because the input
                // filter already caps the name at 6 characters.
                if (TextUtils.isEmpty(string)) {
                    ToastUtils.showBottomTip("\u8bf7\u8f93\u5165\u5b9d\u5b9d\u540d\u5b57", ToastUtils.TipType.TYPE_ORANGE);
                    return;
                }
                // With no account, the click only records its report item and does nothing else.
                if (this.babyAccount != null) {
                    this.babyAccount.babyName = string;
                    if (this.babyAccount.babyBirthday == 0) {
                        ToastUtils.showBottomTip("\u8bf7\u9009\u62e9\u5b9d\u5b9d\u751f\u65e5", ToastUtils.TipType.TYPE_ORANGE);
                        return;
                    } else if (this.needSelectPhotos) {
                        // When photos are still needed, the picker's confirm callback starts
                        // creation instead of this click.
                        selectBabyPhotos();
                        return;
                    } else {
                        // The overlay flow skips the loading dialog. The dialog is shown before
                        // the isCreating check, so a repeated tap during creation shows it again
                        // but starts no second task.
                        if (this.fromSource != 49) {
                            showLoading("\u5b9d\u5b9d\u76f8\u518c\u521b\u5efa\u4e2d\u2026");
                        }
                        if (this.isCreating.get()) {
                            return;
                        }
                        this.isCreating.set(true);
                        ThreadPoolManager.getInstance().submitCommon(new Runnable() {
                            @Override
                            public void run() {
                                BabyAlbumInfoActivity.this.createBabyAlbum();
                                // Cleared only after createBabyAlbum returns, which on the cloud
                                // path means after the callback arrives or the 10-second wait
                                // ends.
                                BabyAlbumInfoActivity.this.isCreating.set(false);
                            }
                        }, "create_baby_album");
                    }
                }
                return;
            case R.id.iv_back:
                finish();
                return;
            default:
                return;
        }
    }
}
