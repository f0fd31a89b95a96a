/*
 * Shows a horizontal pager of photos passed in the launch intent, each with a tap-to-toggle
 * selection mark, and sends the selected photos to external share targets. There are two launch
 * paths. launch passes "key##path" entries whose keys drive per-photo selection stats after a
 * share. launchWithSource passes plain paths and a source value that switches which report items
 * are sent. onCreate fills photoPaths, then sizes selectedFlags to match with every entry true;
 * the pager's marks flip those flags, and onClick reads them through getSelectedUris. The timeline
 * button with two or more selected photos copies them to the save folder on a worker thread
 * instead of sharing, then shows a dialog back on the main thread.
 */
package com.tencent.gallerymanager.ui.main.yearreport;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.core.view.ViewCompat;
import androidx.viewpager.widget.PagerAdapter;

import com.tencent.gallerymanager.R;
import com.tencent.gallerymanager.analytics.report.ReportFacade;
import com.tencent.gallerymanager.prefs.StoragePaths;
import com.tencent.gallerymanager.ui.base.BaseFragmentActivity;
import com.tencent.gallerymanager.ui.view.GalleryViewPager;
import com.tencent.gallerymanager.util.CollectionUtils;
import com.tencent.gallerymanager.util.FileUtils;
import com.tencent.gallerymanager.util.GalleryActionUtils;
import com.tencent.gallerymanager.util.ImageUtils;
import com.tencent.gallerymanager.util.PackageUtils;
import com.tencent.gallerymanager.util.ScreenUtils;
import com.tencent.gallerymanager.util.ToastUtils;
import com.tencent.gallerymanager.util.cache.ThreadPoolManager;
import com.tencent.gallerymanager.util.NetworkUtils;
import common.foundation.platform.app.base.context.AppContextHolder;

import java.io.File;
import java.io.FileFilter;
import java.lang.ref.WeakReference;
import java.util.ArrayList;

public class YearReportShareActivity extends BaseFragmentActivity implements View.OnClickListener {

    /**
     * Sets no FROM_SOURCE extra, so onCreate reads 0 and parses each entry as "key##path".
     */
    public static void launch(Context context, ArrayList<String> photoList) {
        Intent launchIntent = new Intent(context, YearReportShareActivity.class);
        launchIntent.putStringArrayListExtra(PATH_EXTRA, photoList);
        context.startActivity(launchIntent);
    }

    /**
     * onCreate reads PATH_EXTRA_COMMON only when source is not 0. With source 0 it looks for
     * PATH_EXTRA, which this method never sets, so no photos are loaded.
     */
    public static void launchWithSource(Context context, ArrayList<String> photoList, int source) {
        Intent launchIntent = new Intent(context, YearReportShareActivity.class);
        launchIntent.putStringArrayListExtra(PATH_EXTRA_COMMON, photoList);
        launchIntent.putExtra(FROM_SOURCE, source);
        context.startActivity(launchIntent);
    }

    /**
     * Intent extra keys: PATH_EXTRA carries keyed entries, PATH_EXTRA_COMMON carries plain paths,
     * FROM_SOURCE carries the int source.
     */
    private final static String PATH_EXTRA = "PATH_EXTRA";
    private final static String PATH_EXTRA_COMMON = "PATH_EXTRA_COMMON";
    private final static String FROM_SOURCE = "FROM_SOURCE";

    private GalleryViewPager viewPager;

    private ArrayList<String> photoPaths = new ArrayList<>();
    /**
     * In keyed mode a key is added here at the same time as its path in photoPaths, so index i in
     * both lists refers to the same photo. In common mode this list stays empty.
     */
    private ArrayList<String> sourceKeys = new ArrayList<>();
    /**
     * One flag per photoPaths entry, index-aligned. It is null until onCreate sizes it after
     * parsing the intent.
     */
    private boolean[] selectedFlags = null;

    private View wxButton;
    private View timelineButton;
    private View qqButton;

    /**
     * Runs on a worker thread. Copies each selected file into the save folder under its own name,
     * or a numbered variant of it when that name is taken, unless the folder already holds a file
     * with equal length and equal content. Comparing length
     * first keeps the byte comparison to likely matches.
     */
    private void saveSelectedPhotos() {
        String saveFolder = StoragePaths.getSaveFolderPath();
        for (int i = 0; i < photoPaths.size(); i++) {
            if (selectedFlags[i]) {
                String oldFilePath = photoPaths.get(i);
                final File file = new File(oldFilePath);
                // Only files whose length equals the source's become candidates for the slower
                // content comparison.
                File[] sameSizes = new File(saveFolder).listFiles(new FileFilter() {
                    @Override
                    public boolean accept(File pathname) {
                        return pathname.length() == file.length();
                    }
                });
                // Starts at the source's own name; the loop below replaces it only while that name
                // is taken.
                File saveFile = new File(saveFolder + File.separator + file.getName());
                boolean hasSame = false;
                if (!CollectionUtils.isArrayEmpty(sameSizes)) {
                    for (File f : sameSizes) {
                        if (FileUtils.isSameFileContent(file, f)) {
                            hasSame = true;
                        }
                    }
                }
                if (!hasSame) {
                    String name = file.getName();
                    int dot = name.lastIndexOf('.');
                    // For "IMG.jpg" this gives base "IMG" and ext ".jpg". With dot > 0, a name
                    // like ".nomedia" keeps the whole name as base and gets no extension.
                    String base = dot > 0 ? name.substring(0, dot) : name;
                    String ext = dot > 0 ? name.substring(dot) : "";
                    // If "IMG.jpg" exists it tries "IMG_1.jpg", then "IMG_2.jpg", and so on, until
                    // it finds a free name.
                    for (int n = 1; saveFile.exists(); n++) {
                        saveFile = new File(saveFolder + File.separator + base + "_" + n + ext);
                    }
                    FileUtils.copyFile(file, saveFile);
                }
            }
        }
    }

    /**
     * Stays 0 when the extra is missing. Any other value makes fromCommon true.
     */
    private int fromSource = 0;
    private boolean fromCommon = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_year_report_share);
        // A throw while reading extras is printed and swallowed. Setup goes on with whatever
        // photos were parsed before the throw, possibly none.
        try {
            if (getIntent() != null && getIntent().getExtras() != null) {
                fromSource = getIntent().getIntExtra(FROM_SOURCE, 0);
                if (fromSource == 0) {
                    fromCommon = false;
                    ArrayList<String> paths;
                    paths = getIntent().getStringArrayListExtra(PATH_EXTRA);
                    if (paths != null) {
                        // each entry is "<key>##<path>"
                        for (String entry : paths) {
                            // "home##/sdcard/a.jpg" yields key "home" and that path. An entry with
                            // no "##", or with more than one, does not give exactly two parts and
                            // is dropped. So is "home##", because split discards trailing empty
                            // strings.
                            String[] items = entry.split("##");
                            if (items.length == 2) {
                                sourceKeys.add(items[0]);
                                photoPaths.add(items[1]);
                            }
                        }
                    }
                } else {
                    fromCommon = true;
                    ArrayList<String> paths;
                    paths = getIntent().getStringArrayListExtra(PATH_EXTRA_COMMON);
                    if (paths != null) {
                        photoPaths.addAll(paths);
                    }
                }
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }

        if (photoPaths.size() == 2) {
            ReportFacade.addItem(81854);
        }

        // Created outside the try and after parsing, so its length always equals
        // photoPaths.size(). Every photo starts selected.
        selectedFlags = new boolean[photoPaths.size()];
        for (int i = 0; i < selectedFlags.length; i++) {
            selectedFlags[i] = true;
        }

        viewPager = (GalleryViewPager) findViewById(R.id.vp_year_report_share);
        // Keeps two pages on each side alive, so swiping between nearby pages does not re-inflate
        // them or decode their bitmaps again.
        viewPager.setOffscreenPageLimit(2);


        // The adapter reads selectedFlags in instantiateItem, so it must be set after the flags
        // array exists.
        viewPager.setAdapter(new PhotoPagerAdapter(this));

        ScreenUtils.setStatusBarStyle(this);

        ScreenUtils.setNavigationBarStyle(this);

        wxButton = findViewById(R.id.year_report_share_wx);
        timelineButton = findViewById(R.id.year_report_share_timeline);
        qqButton = findViewById(R.id.year_report_share_qq);
        wxButton.setOnClickListener(this);
        timelineButton.setOnClickListener(this);
        qqButton.setOnClickListener(this);
    }

    /**
     * Builds file URIs in photoPaths order, skipping any index whose flag is false.
     */
    private ArrayList<Uri> getSelectedUris() {
        ArrayList<Uri> uris = new ArrayList<Uri>();
        for (int i = 0; i < photoPaths.size(); i++) {
            if (selectedFlags[i]) {
                uris.add(Uri.fromFile(new File(photoPaths.get(i))));
            }
        }
        return uris;
    }


    @Override
    public void onClick(View v) {
        // The checks run in order: empty selection, then network, then (per button) whether the
        // target package is installed. Each failure shows a toast and returns.
        ArrayList<Uri> uris = getSelectedUris();
        if (uris.size() == 0) {
            Toast.makeText(this, R.string.photo_thumb_timeline_editor_mode_zero_select_tips, Toast.LENGTH_SHORT).show();
            return;
        } else if (!NetworkUtils.isNetworkAvailable(this)) {
            ToastUtils.showBottomTipByRes(R.string.no_network, ToastUtils.TipType.TYPE_ORANGE);
            return;
        }

        switch (v.getId()) {
            case R.id.year_report_share_wx: {
                if (!PackageUtils.isPackageInstalled(AppContextHolder.appContext, "com.tencent.mm")) {
                    ToastUtils.showCustomToast(GalleryActionUtils.getStringRes(R.string.share_wechat_no_install),
                            Toast.LENGTH_SHORT);
                    return;
                }


                try {
                    // Explicit component target. If startActivity throws, for example because that
                    // activity is absent, the catch shows the failure toast and no report is sent.
                    Intent intent = new Intent(Intent.ACTION_SEND_MULTIPLE);
                    ComponentName comp = new ComponentName("com.tencent.mm",
                            "com.tencent.mm.ui.tools.ShareImgUI");
                    intent.setComponent(comp);
                    intent.setType("image/*");
                    intent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris);
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(intent);
                    // In common mode the report depends on fromSource (see reportShareClick);
                    // otherwise a fixed item is sent. reportSelectionStats does nothing in common
                    // mode because sourceKeys is empty.
                    if (fromCommon) {
                        reportShareClick(v.getId());
                    } else {
                        ReportFacade.addItem(81821);
                    }
                    reportSelectionStats();
                } catch (Exception e) {
                    e.printStackTrace();
                    ToastUtils.showCustomToast(GalleryActionUtils.getStringRes(R.string.share_wechat_fail),
                            Toast.LENGTH_SHORT);
                }
            }
            break;
            case R.id.year_report_share_timeline: {
                if (!PackageUtils.isPackageInstalled(AppContextHolder.appContext, "com.tencent.mm")) {
                    ToastUtils.showCustomToast(GalleryActionUtils.getStringRes(R.string.share_wechat_no_install),
                            Toast.LENGTH_SHORT);
                    return;
                }


                // Zero selected photos already returned earlier, so this branch means exactly one
                // photo. Two or more take the save path below.
                if (uris.size() <= 1) {
                    // 分享到朋友圈
                    try {
                        Intent intent = new Intent(Intent.ACTION_SEND_MULTIPLE);
                        ComponentName comp = new ComponentName("com.tencent.mm",
                                "com.tencent.mm.ui.tools.ShareToTimeLineUI");
                        intent.setComponent(comp);
                        intent.setType("image/*");
                        intent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris);
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        startActivity(intent);
                        if (fromCommon) {
                            reportShareClick(v.getId());
                        } else {
                            ReportFacade.addItem(81822);
                        }
                        reportSelectionStats();
                    } catch (Exception e) {
                        e.printStackTrace();
                        ToastUtils.showCustomToast(GalleryActionUtils.getStringRes(R.string.share_wechat_fail),
                                Toast.LENGTH_SHORT);
                    }
                } else {
                    // 保存到本地
                    showLoading(GalleryActionUtils.getStringRes(R.string.please_wait));
                    // The copy runs on a pool thread because it reads and compares file contents.
                    // getHandler().post returns to the main thread to dismiss the loading dialog
                    // shown just before and to show the result. The dialog texts depend on
                    // fromCommon.
                    ThreadPoolManager.getInstance().submitLegacyCommon(new Runnable() {
                        @Override
                        public void run() {
                            saveSelectedPhotos();
                            getHandler().post(new Runnable() {
                                @Override
                                public void run() {
                                    dismissLoadingDialog();
                                    GalleryActionUtils.showErrorDialogWithButton(
                                            YearReportShareActivity.this,
                                            fromCommon ? GalleryActionUtils.getStringRes(R.string.timeline_share_has_saved)
                                                    : GalleryActionUtils.getStringRes(R.string.year_report_has_saved),
                                            fromCommon ? GalleryActionUtils.getStringRes(R.string.timeline_share_has_saved_tips)
                                                    : GalleryActionUtils.getStringRes(R.string.year_report_has_saved_tips),
                                            GalleryActionUtils.getStringRes(R.string.i_known));
                                }
                            });
                        }
                    });
                }
            }
            break;
            case R.id.year_report_share_qq: {
                // Same pattern as the wx button, but targets a different package and adds no
                // FLAG_ACTIVITY_CLEAR_TOP.
                if (!PackageUtils.isPackageInstalled(this, "com.tencent.mobileqq")) {
                    ToastUtils.showCustomToast(GalleryActionUtils.getStringRes(R.string.share_qq_not_installed),
                            Toast.LENGTH_SHORT);
                    return;
                }


                try {
                    Intent intent = new Intent(Intent.ACTION_SEND_MULTIPLE);
                    ComponentName comp = new ComponentName("com.tencent.mobileqq",
                            "com.tencent.mobileqq.activity.JumpActivity");
                    intent.setComponent(comp);
                    intent.setType("image/*");
                    intent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris);
                    startActivity(intent);
                    if (fromCommon) {
                        reportShareClick(v.getId());
                    } else {
                        ReportFacade.addItem(81820);
                    }
                    reportSelectionStats();
                } catch (Exception e) {
                    e.printStackTrace();
                    ToastUtils.showCustomToast(GalleryActionUtils.getStringRes(R.string.share_wechat_fail),
                            Toast.LENGTH_SHORT);
                }
            }
            break;
            default:
                break;
        }
    }

    /**
     * Reports only when fromSource is 58; any other source sends nothing. The item depends on
     * which button was clicked.
     */
    private void reportShareClick(int id) {
        if (fromSource != 58) {
            return;
        }
        switch (id) {
            case R.id.year_report_share_wx: {
                ReportFacade.addItem(82222);
            }
            break;
            case R.id.year_report_share_timeline: {
                ReportFacade.addItem(82224);
            }
            break;
            case R.id.year_report_share_qq: {
                ReportFacade.addItem(82223);
            }
            break;
            default:
                break;
        }
    }


    /**
     * For each keyed photo, the key selects a pair of items, one sent if the photo was shared and
     * one if it was deselected. Keys outside the listed ones send nothing. Index i is valid in
     * selectedFlags because every key was added together with a path.
     */
    private void reportSelectionStats() {
        if (sourceKeys != null && sourceKeys.size() > 0) {
            for (int i = 0; i < sourceKeys.size(); i++) {
                String key = sourceKeys.get(i);
                if (key.equals("home")) {
                    if (selectedFlags[i]) {
                        ReportFacade.addItem(81848);
                    } else {
                        ReportFacade.addItem(81857);
                    }
                } else if (key.equals("classify")) {
                    if (selectedFlags[i]) {
                        ReportFacade.addItem(81852);
                    } else {
                        ReportFacade.addItem(81862);
                    }
                } else if (key.equals("event")) {
                    if (selectedFlags[i]) {
                        ReportFacade.addItem(81849);
                    } else {
                        ReportFacade.addItem(81858);
                    }
                } else if (key.equals("travel")) {
                    if (selectedFlags[i]) {
                        ReportFacade.addItem(81856);
                    } else {
                        ReportFacade.addItem(81859);
                    }
                } else if (key.equals("most")) {
                    if (selectedFlags[i]) {
                        ReportFacade.addItem(81850);
                    } else {
                        ReportFacade.addItem(81860);
                    }
                } else if (key.equals("face")) {
                    if (selectedFlags[i]) {
                        ReportFacade.addItem(81851);
                    } else {
                        ReportFacade.addItem(81861);
                    }
                } else if (key.equals("back")) {
                    if (selectedFlags[i]) {
                        ReportFacade.addItem(81853);
                    } else {
                        ReportFacade.addItem(81863);
                    }
                }
            }
        }
    }

    /**
     * Makes one page per photoPaths entry. Each page holds the photo and a mark that toggles the
     * shared selectedFlags entry for its index.
     */
    class PhotoPagerAdapter extends PagerAdapter {

        private Context context;

        public PhotoPagerAdapter(Context context) {
            this.context = context;
        }

        @Override
        public int getCount() {
            return photoPaths != null ? photoPaths.size() : 0;
        }

        @Override
        public Object instantiateItem(final ViewGroup container, final int position) {
            // Inflated without a parent; the layout params are supplied when the page is added to
            // the container below.
            RelativeLayout pageHolder = (RelativeLayout) LayoutInflater.from(context).inflate(R.layout
                    .year_report_share_page_holder, null, false);

            final String photoPath = photoPaths.get(position);
            final ImageView img = (ImageView) pageHolder.findViewById(R.id.img_year_report_share);
            // Below API 21 the elevation set next has no visible shadow, so a border drawable and
            // padding stand in for it there.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                img.setBackgroundResource(R.drawable.gray_border_1);
                img.setPadding(GalleryActionUtils.dpToPxNoActivity(1.0f), GalleryActionUtils.dpToPxNoActivity(3.0f),
                        GalleryActionUtils.dpToPxNoActivity(1.0f), GalleryActionUtils.dpToPxNoActivity(3.0f));
            }
            ViewCompat.setElevation(img, GalleryActionUtils.dpToPxNoActivity(4.0f));

            final ImageView markImg = (ImageView) pageHolder.findViewById(R.id.img_photo_select_mark);
            // The position is stored in the tag so the listener reads its index from the view. A
            // page inflated again after being destroyed takes its state from selectedFlags, so
            // toggles persist across swipes.
            markImg.setTag(position);
            markImg.setSelected(selectedFlags[position]);
            markImg.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int index = (int) v.getTag();
                    selectedFlags[index] = !selectedFlags[index];
                    v.setSelected(selectedFlags[index]);
                }
            });
            ViewCompat.setElevation(markImg, GalleryActionUtils.dpToPxNoActivity(5.0f));

            container.addView(pageHolder, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

            // A weak reference lets a destroyed page's ImageView be collected while its decode is
            // still pending. In that case the result is simply not applied.
            WeakReference<ImageView> weakImg = new WeakReference<ImageView>(img);
            ThreadPoolManager.getInstance().submitLegacyCommon(new BitmapLoadTask(this, photoPath, container, weakImg));
            return pageHolder;
        }

        @Override
        public int getItemPosition(Object object) {
            // photoPaths never changes after onCreate, so existing pages never need to be
            // repositioned or removed.
            return POSITION_UNCHANGED;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        @Override
        public float getPageWidth(int position) {
            // Each page takes 88% of the pager width, leaving the remaining 12% for the edge of
            // the neighbouring page.
            return 0.88f;
        }

        @Override
        public boolean isViewFromObject(View view, Object o) {
            return view == o;
        }

        class BitmapLoadTask implements Runnable {
            final String path;
            final ViewGroup container;
            final WeakReference<ImageView> target;

            BitmapLoadTask(PhotoPagerAdapter adapter, String path, ViewGroup container, WeakReference<ImageView> target) {
                this.path = path;
                this.container = container;
                this.target = target;
            }

            @Override
            public void run() {
                // Decoded on the pool thread with 720 by 1280 as the sampling bounds, then posted
                // through the container to reach the main thread.
                final Bitmap bitmap = ImageUtils.decodeFileSampled(path, 720, 1280, true);
                container.post(new BitmapSetTask(this, bitmap));
            }

            class BitmapSetTask implements Runnable {
                final Bitmap bitmap;
                final BitmapLoadTask task;

                BitmapSetTask(BitmapLoadTask task, Bitmap bitmap) {
                    this.task = task;
                    this.bitmap = bitmap;
                }

                @Override
                public void run() {
                    // Null once the page's view has been collected, in which case the decoded
                    // bitmap is dropped.
                    final ImageView img = task.target.get();
                    if (img != null) {
                        img.setImageBitmap(bitmap);
                    }
                }
            }
        }
    }
}
