/*
 * A full-screen photo pager that lets the user mark or unmark photos from a list handed over by a
 * caller, and reports selection changes to a listener. One of the three static starters puts a
 * GalleryItem list and a listener into IntentDataStore. onCreate reads them back into imageInfos
 * in normal mode, or into cloudItems in shell mode, where each ItemInfo is resolved to a
 * CloudImageInfo through a manager chosen by fromType. Local static images are drawn by
 * BigPhotoPageView instances cached per position; other pages use a PhotoView that Glide fills
 * with a thumbnail first and a screen-sized preview after it. onPageSelected keeps
 * currentPosition, photoId, the mark button and the neighbouring pages in step, and taps toggle
 * the top bar through setTopBarState. With page_type 1 the mark button deletes the current item
 * instead of selecting it, and the title shows a position counter.
 */
package com.tencent.gallerymanager.ui.main.selectphoto;

import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Looper;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.collection.SparseArrayCompat;
import androidx.exifinterface.media.ExifInterface;
import androidx.fragment.app.FragmentActivity;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.bumptech.glide.Glide;
import com.bumptech.glide.Priority;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.DecodeFormat;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.target.ImageViewTarget;
import com.bumptech.glide.request.target.ViewTarget;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.Target;
import com.tencent.gallerymanager.R;
import com.tencent.gallerymanager.bigphotoview.BigPhotoListeners;
import com.tencent.gallerymanager.bigphotoview.BigPhotoPageView;
import com.tencent.gallerymanager.clouddata.bean.CloudImageInfo;
import com.tencent.gallerymanager.clouddata.bean.CloudShareImageInfo;
import com.tencent.gallerymanager.glide.GlideImageLoader;
import com.tencent.gallerymanager.glide.ImageLoadKey;
import com.tencent.gallerymanager.model.AbsImageInfo;
import com.tencent.gallerymanager.model.CosDMConfig;
import com.tencent.gallerymanager.model.GalleryItem;
import com.tencent.gallerymanager.model.ImageInfoUtils;
import com.tencent.gallerymanager.model.PhotoSignSet.PhotoSize;
import com.tencent.gallerymanager.privacy.sync.CloudImageManager;
import com.tencent.gallerymanager.privacy.sync.PrivacySyncManager;
import com.tencent.gallerymanager.privacy.sync.RecycleDataManager;
import com.tencent.gallerymanager.privacy.sync.TransferStationManager;
import com.tencent.gallerymanager.analytics.report.ReportFacade;
import com.tencent.gallerymanager.report.log.ReportKeys;
import com.tencent.gallerymanager.model.base.ItemInfo;
import com.tencent.gallerymanager.ui.base.BaseFragmentTintBarActivity;
import com.tencent.gallerymanager.ui.components.photoview.PhotoView;
import com.tencent.gallerymanager.ui.components.photoview.PhotoViewListeners;
import com.tencent.gallerymanager.ui.dialog.Base.DialogManager;
import com.tencent.gallerymanager.ui.view.FullScreenLoadingView;
import com.tencent.gallerymanager.ui.view.PhotoViewPager;
import com.tencent.gallerymanager.util.GalleryActionUtils;
import com.tencent.gallerymanager.util.IntentDataStore;
import com.tencent.gallerymanager.util.ScreenUtils;

import common.foundation.platform.app.base.context.AppContextHolder;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

/**
 * The activity is both the ViewPager's page-change listener and the click handler for the back and
 * mark buttons, so the selection state and the pager position are managed in one place.
 */
public class SelectCommonPhotoViewActivity extends BaseFragmentTintBarActivity implements ViewPager.OnPageChangeListener, View.OnClickListener
{
    private static final String TAG = SelectCommonPhotoViewActivity.class.getSimpleName();

    /**
     * Cache of BigPhotoPageView keyed by adapter position. createBigPhotoView fills it;
     * instantiateItem, onPageSelected and updateNeighborViews read it; destroyItem and
     * removeCurrentItem remove single positions from it.
     */
    private SparseArrayCompat<BigPhotoPageView> bigPhotoViews = new SparseArrayCompat<>();

    /**
     * Set only by onPageSelected. Glide and BigPhotoPageView load callbacks use it to pick which
     * neighbours to refresh, and the pageType 1 title counter reads it instead of the pager's
     * current item.
     */
    private int currentPosition;

    /**
     * Read from the key_from extra and used only by toCloudImageInfo to pick the lookup manager;
     * startWithPageType and startDefault never set that extra, so it stays 1 for them.
     */
    private int fromType = 1;

    /**
     * Only one of these two lists is filled by readIntentExtras, chosen by isShellMode, and
     * getCount, getCurrentImageInfo and the other helpers read the list for the active mode.
     */
    private ArrayList<AbsImageInfo> imageInfos = new ArrayList<>();
    private ArrayList<ItemInfo> cloudItems = new ArrayList<>();
    /**
     * Starts as the id of the photo to open at. onPageSelected overwrites it with the selected
     * image's key, so the IMMEDIATE Glide priority and the top-bar reveal in instantiateItem
     * follow the current page.
     */
    private String photoId;

    private PhotoViewPager viewPager;
    private PhotoPagerAdapter pagerAdapter;
    private ImageView markImageView;
    private TextView markTextView;
    private TextView titleTextView;
    /**
     * Taken from IntentDataStore and possibly null; every call site checks it before notifying.
     */
    private OnImageSelectListener selectListener;
    /**
     * Only the set for the active mode is created in readIntentExtras; the other stays null, so
     * any code reading these must branch on isShellMode first.
     */
    public Set<AbsImageInfo> selectedImageInfos;
    public Set<ItemInfo> selectedCloudItems;
    /**
     * Both default to true. When either is false, onPageSelected replaces the mark button with a
     * status text for items whose status matches.
     */
    private boolean isUploadingSelectable = true;
    private boolean isUploadedSelectable = true;
    private boolean isShellMode;    // 是否为 shell 模式，此模式下浏览的是 ItemInfo 列表

    /**
     * Starts at -1, before any setTopBarState call. The load callbacks show the bar only when this
     * is not 0, so a hide the user makes before the image arrives is not undone.
     */
    private int pendingBarState = -1;// 当前状态
    private boolean topBarVisible = false;// 顶部条是否可见
    private View topView;// 顶条
    private View backButton;// 返回键
    /**
     * Screen size in pixels, used as the decode size of the full-preview Glide key.
     */
    private int screenWidth;
    private int screenHeight;
    /**
     * Value 1 turns the mark button into a delete button and the title into a "n/m" counter. It is
     * only checked in normal-mode branches, and startShellMode always passes 0.
     */
    private int pageType = 0; // 页面类型

    /**
     * Called only from setTopBarState. Hiding turns off the dark status-bar mode and the tint, and
     * on KitKat and later sets the full-screen flag; showing reverses all three.
     */
    private void setStatusBarHidden(boolean hidden)
    {
        setStatusBarDarkMode(!hidden);
        setTintEnabled(!hidden);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT)
        {
            GalleryActionUtils.setFullScreenFlag(hidden, getWindow());
        }
    }

    private void showDeleteDialog()
    {
        // The dialog message depends on whether the current item is a CloudShareImageInfo; every
        // other item type gets the local-delete text.
        AbsImageInfo currentImageInfo = getCurrentImageInfo();
        int msg;
        if (currentImageInfo instanceof CloudShareImageInfo)
        {
            msg = R.string.dialog_feed_edit_cloud_delete_msg;
        } else
        {
            msg = R.string.dialog_feed_edit_local_delete_msg;
        }
        DialogManager.DialogBuilder builder =
                new DialogManager.DialogBuilder(this, SelectCommonPhotoViewActivity.class);
        builder.setIconRes(R.mipmap.dialog_image_type_error);
        builder.setMessageRes(msg);
        builder.setContentTextRes(R.string.dialog_feed_edit_cloud_delete_submsg);
        // The positive slot carries the Cancel label and only dismisses; the actual deletion is
        // wired to the negative button below.
        builder.setPositiveButton(R.string.cancel, new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(DialogInterface dialog, int which)
            {
                dialog.dismiss();
            }
        });

        builder.setNegativeButton(R.string.enter_delete, new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(DialogInterface dialog, int which)
            {
                dialog.dismiss();
                // removeCurrentItem removes the item and moves the pager before the selection is
                // touched. It returns null when nothing was removed, so the selection cleanup runs
                // only for a real removal.
                AbsImageInfo removeInfo = removeCurrentItem();
                // A removed item that was selected is dropped from the set, so the set never
                // refers to an item the list no longer holds, and the listener is told it is now
                // unselected.
                if (removeInfo != null && selectedImageInfos.contains(removeInfo))
                {
                    String message =
                            "absImageInfo:sha=" + removeInfo.displayName + " path=" + removeInfo.path;
                    selectedImageInfos.remove(removeInfo);
                    // The mark button still shows the removed item's selected state at this point,
                    // so it is cleared here.
                    markImageView.setSelected(false);
                    if (selectListener != null)
                    {
                        selectListener.onSelectionChanged(removeInfo, false);
                    }
                }
            }
        });
        builder.createDialog(27).show();
    }

    /**
     * Returns the raw ItemInfo at the pager's current item, or null when out of range.
     * selectedCloudItems stores ItemInfo objects, not the resolved CloudImageInfo, so shell-mode
     * selection lookups need this object.
     */
    private ItemInfo getCurrentCloudItem()
    {
        if (viewPager != null)
        {
            int position = viewPager.getCurrentItem();
            if (cloudItems != null && position >= 0 && position < cloudItems.size())
            {
                return cloudItems.get(position);
            }
        }
        return null;
    }

    /**
     * 获取当前显示的图片信息
     */
    private AbsImageInfo getCurrentImageInfo()
    {
        if (viewPager != null)
        {
            int position = viewPager.getCurrentItem();
            // In shell mode every call resolves the ItemInfo again through toCloudImageInfo, so
            // the result can be null when no manager finds the image, even for a valid position.
            if (isShellMode && cloudItems != null)
            {
                if (position >= 0 && position < cloudItems.size())
                {
                    return toCloudImageInfo(cloudItems.get(position));
                }
            } else if (imageInfos != null && position >= 0 && position < imageInfos.size())
            {
                return imageInfos.get(position);
            }
        }
        return null;
    }

    /**
     * Each source tries three lookups in order and stops at the first non-null result: 26 uses
     * PrivacySyncManager, 80 TransferStationManager, 81 RecycleDataManager, and any other value
     * CloudImageManager. The first and third lookups take itemInfo.getType() and the second takes
     * the whole ItemInfo. Null comes back only when all three miss, so callers must check for it.
     */
    private CloudImageInfo toCloudImageInfo(ItemInfo itemInfo)
    {
        CloudImageInfo cloudImageInfo = null;

        if (fromType == 26)
        {
            cloudImageInfo = PrivacySyncManager.getInstance().getImageFromDb(itemInfo.getType());
            if (null == cloudImageInfo)
            {
                cloudImageInfo = PrivacySyncManager.getInstance().getImageByKey(itemInfo);
            }
            if (null == cloudImageInfo)
            {
                cloudImageInfo = PrivacySyncManager.getInstance().getImageFromCache(itemInfo.getType());
            }
        } else if (fromType == 80)
        {
            cloudImageInfo = TransferStationManager.getInstance().getImageFromCache(itemInfo.getType());
            if (null == cloudImageInfo)
            {
                cloudImageInfo = TransferStationManager.getInstance().getImageByKey(itemInfo);
            }
            if (null == cloudImageInfo)
            {
                cloudImageInfo = TransferStationManager.getInstance().getImageById(itemInfo.getType());
            }
        } else if (fromType == 81)
        {
            cloudImageInfo = RecycleDataManager.getInstance().getPhoto(itemInfo.getType());
            if (null == cloudImageInfo)
            {
                cloudImageInfo = RecycleDataManager.getInstance().findItem(itemInfo);
            }
            if (null == cloudImageInfo)
            {
                cloudImageInfo = RecycleDataManager.getInstance().getPhotoAt(itemInfo.getType());
            }
        } else
        {
            // The default branch also covers fromType 1, the value used when key_from is absent.
            cloudImageInfo = CloudImageManager.getInstance().getImageFromDb(itemInfo.getType());
            if (null == cloudImageInfo)
            {
                cloudImageInfo = CloudImageManager.getInstance().getImageByQuery(itemInfo);
            }
            if (null == cloudImageInfo)
            {
                cloudImageInfo = CloudImageManager.getInstance().getCachedImage(itemInfo.getType());
            }
        }

        return cloudImageInfo;

    }

    /**
     * Returns false only when IntentDataStore holds no list under KEY_DATA, and onCreate then
     * finishes before building views.
     */
    private boolean readIntentExtras(Bundle savedInstanceState)
    {
        Intent intent = getIntent();
        // Any failure while reading extras is swallowed. Fields read before the failure keep their
        // values, and the rest keep their field defaults (true, true, false, 1, 0).
        try
        {
            photoId = intent.getStringExtra("photo_id");
            isUploadedSelectable = intent.getBooleanExtra("is_uploaded_select", true);
            isUploadingSelectable = intent.getBooleanExtra("is_uploading_select", true);
            isShellMode = intent.getBooleanExtra("is_shell_mode", false);
            fromType = intent.getIntExtra("key_from", 1);
            pageType = intent.getIntExtra("page_type", 0);
        } catch (Throwable tr)
        {
        }
        // 从内存中取
        ArrayList<GalleryItem> mData = (ArrayList<GalleryItem>) IntentDataStore.get(IntentDataStore.KEY_DATA);
        if (null == mData)
        {
            return false;
        }

        // Each GalleryItem contributes its dataSource in shell mode or its imageInfo otherwise,
        // and its selected flag seeds the selection set. Duplicate entries stay in the list but
        // collapse into one set entry.
        if (isShellMode)
        {
            selectedCloudItems = new HashSet<>();
            for (GalleryItem galleryItem : mData)
            {
                cloudItems.add(galleryItem.dataSource);
                if (galleryItem.selected)
                {
                    selectedCloudItems.add(galleryItem.dataSource);
                }
            }
        } else
        {
            selectedImageInfos = new HashSet<>();
            for (GalleryItem galleryItem : mData)
            {
                imageInfos.add(galleryItem.imageInfo);
                if (galleryItem.selected)
                {
                    selectedImageInfos.add(galleryItem.imageInfo);
                }
            }
        }
        // Read after the list so a missing list returns early without touching the listener.
        selectListener = (OnImageSelectListener) IntentDataStore.get(IntentDataStore.KEY_LISTENER);
        return true;
    }

    // 初始化窗口标志
    private void initWindowFlags()
    {
        // On Lollipop and later the window draws the system bar backgrounds itself, which the tint
        // and status-bar colour handling rely on.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
        {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        }
        // When the status bar is tinted, the top bar grows by the status-bar height so its content
        // sits below it. This needs topView, so onCreate calls initViews first.
        if (getTintManager().isStatusBarTintEnabled())
        {
            adjustTopViewHeight(getTintManager().getConfig().getStatusBarHeight());
        }
        if (hasNavigationBar())
        {
            setNavBarHeight(getTintManager().getConfig().getNavigationBarHeight());
        }
    }

    private void initViews()
    {
        // Screen size is read here, before any page is instantiated, because the preview Glide key
        // uses it.
        topView = findViewById(R.id.select_big_photo_top_view);
        screenWidth = ScreenUtils.getScreenWidth(this);
        screenHeight = ScreenUtils.getScreenHeight(this);

        // back btn
        backButton = findViewById(R.id.select_big_photo_back_btn);
        backButton.setOnClickListener(this);
        markImageView = (ImageView) findViewById(R.id.select_big_photo_mark_iv);
        markImageView.setOnClickListener(this);
        // In pageType 1 the same button shows the delete icon, and onClick routes it to
        // showDeleteDialog instead of toggling selection.
        if (pageType == 1)
        {
            markImageView.setImageResource(R.mipmap.icon_album_delete);
        }
        markTextView = (TextView) findViewById(R.id.select_big_photo_mark_tv);

        titleTextView = (TextView) findViewById(R.id.select_big_photo_title);
        viewPager = (PhotoViewPager) findViewById(R.id.select_big_photo_view_pager);
        // The adapter must be attached before scrollToPhotoId, which calls setCurrentItem and
        // possibly onPageSelected. onPageSelected also uses markImageView and markTextView, so
        // those are looked up above.
        pagerAdapter = new PhotoPagerAdapter(this);
        viewPager.setAdapter(pagerAdapter);
        viewPager.addOnPageChangeListener(this);
        scrollToPhotoId();
        pagerAdapter.notifyDataSetChanged();
        // Needs the selection sets from readIntentExtras and, for pageType 1, the adapter count
        // and the currentPosition set by scrollToPhotoId.
        updateTitle();
    }

    /**
     * Statuses 0, 1, 3 and 4 return true and every other status returns false; status 2 is handled
     * separately in onPageSelected. This only matters when isUploadingSelectable is false.
     */
    private boolean isBackupBlocked(AbsImageInfo imageInfo)
    {
        if (imageInfo.status == 0
                || imageInfo.status == 1
                || imageInfo.status == 4
                || imageInfo.status == 3)
        {
            return true;
        }
        return false;
    }

    /**
     * Each page is a RelativeLayout whose child 0 is either a BigPhotoPageView or a PhotoView. On
     * PhotoView pages, child 1 is the FullScreenLoadingView that findLoadingView relies on.
     */
    class PhotoPagerAdapter extends PagerAdapter
    {
        public PhotoPagerAdapter(Context context)
        {
            this.context = context;
        }

        /**
         * Releases a page. BigPhotoPageView pages are only dropped from the position cache; PhotoView
         * pages also get their Glide request cleared and their loading view stopped.
         */
        @Override
        public void destroyItem(ViewGroup container, int position, Object object)
        {
            // instantiateItem always returns a RelativeLayout, including the empty one for an
            // unresolved item; that one has no child, so nothing past the removal runs.
            RelativeLayout layout = (RelativeLayout) object;
            container.removeView((View) object);
            if (layout != null)
            {
                View view = layout.getChildAt(0);
                if (view != null)
                {
                    if (view instanceof BigPhotoPageView)
                    {
                        try
                        {
                            // Only the cache entry is dropped here; the view object itself is not
                            // torn down.
                            bigPhotoViews.remove(position);
                        } catch (Throwable tr)
                        {
                        }

                    } else if (view instanceof PhotoView)
                    {
                        // Glide requests are cleared only while the activity is alive, because
                        // Glide.with rejects a destroyed activity.
                        if (isActivityAlive())
                        {
                            Glide.with(SelectCommonPhotoViewActivity.this).clear(view);
                        }
                        // Stops the spinner on a page that is leaving the pager, in case its load
                        // never finished.
                        FullScreenLoadingView loadingView = findLoadingView((PhotoView) view);
                        if (loadingView != null)
                        {
                            loadingView.hide();
                        }
                    }
                }
            }
        }

        private Context context;

        @Override
        public int getCount()
        {
            // The count follows the list of the active mode, and a null list counts as 0 pages.
            if (isShellMode)
            {
                return cloudItems != null ? cloudItems.size() : 0;
            } else
            {
                return imageInfos != null ? imageInfos.size() : 0;
            }
        }

        @Override
        public Object instantiateItem(ViewGroup container, final int position)
        {
            // A new layout is built for every call; only BigPhotoPageView instances are reused,
            // through bigPhotoViews.
            RelativeLayout parentLayout = new RelativeLayout(context); // 内容

            AbsImageInfo imageInfo =
                    isShellMode ? toCloudImageInfo(cloudItems.get(position)) : imageInfos.get(position);
            // When the lookup fails or the activity is going away, the empty layout is returned
            // without adding it to the container, so that page shows nothing.
            if (imageInfo == null || !isActivityAlive())
            {
                return parentLayout;
            }

            // Local static images use BigPhotoPageView, reused from the per-position cache.
            // Everything else, cloud images and videos included, goes through PhotoView with
            // Glide.
            if (ImageInfoUtils.isStaticImage(imageInfo) && imageInfo.isLocal())
            {
                // The cache may already hold a view for this position, created earlier by
                // updateNeighborViews or onPageSelected.
                BigPhotoPageView bigPhotoView = null;
                try
                {
                    bigPhotoView = bigPhotoViews.get(position);
                } catch (Throwable tr)
                {
                }

                if (null == bigPhotoView)
                {
                    bigPhotoView = createBigPhotoView(position);
                }

                RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT,
                        LayoutParams.MATCH_PARENT);
                lp.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
                // A cached BigPhotoPageView may still be attached to an earlier page layout, and a
                // view can have only one parent, so it is detached before being added here.
                if (bigPhotoView.getParent() != null)
                {
                    ((ViewGroup) bigPhotoView.getParent()).removeView(bigPhotoView);
                }
                parentLayout.addView(bigPhotoView, lp);
                container.addView(parentLayout, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
            } else
            {
                // PhotoView pages are rebuilt from scratch each time and rely on Glide's caches
                // rather than the position cache.
                PhotoView photoView = new PhotoView(context);
                photoView.setOnViewTapListener(viewTapListener);
                photoView.setId(position);

                RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT,
                        LayoutParams.MATCH_PARENT);
                lp.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
                photoView.setLayoutParams(lp);

                parentLayout.addView(photoView, lp);

                // The loading view is added second so it is child 1, which findLoadingView reads.
                // The play button added later goes to index 2 and leaves that index intact.
                FullScreenLoadingView loadingView = new FullScreenLoadingView(context);
                loadingView.setLayoutParams(
                        new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
                parentLayout.addView(loadingView);
                // The spinner stays until either Glide listener below hides it.
                loadingView.show();

                // Video pages get a centred play button. Its tag carries the image info to the
                // click handler, and any exception from starting playback is printed and
                // swallowed.
                if (ImageInfoUtils.isVideo(imageInfo))
                {
                    ImageView imageView = new ImageView(context);
                    imageView.setImageResource(R.mipmap.btn_play);
                    RelativeLayout.LayoutParams lp1 = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
                            LayoutParams.WRAP_CONTENT);
                    lp1.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
                    // The 40 dp padding enlarges the clickable area around the icon without
                    // changing its drawn size.
                    int padding = GalleryActionUtils.dpToPxNoActivity(40);
                    imageView.setPadding(padding, padding, padding, padding);
                    imageView.setLayoutParams(lp1);
                    imageView.setTag(imageInfo);
                    imageView.setOnClickListener(new View.OnClickListener()
                    {
                        @Override
                        public void onClick(View v)
                        {
                            try
                            {
                                GalleryActionUtils
                                        .playCloudVideo((FragmentActivity) context, (AbsImageInfo) imageView.getTag());
                            } catch (Exception e)
                            {
                                e.printStackTrace();
                            }
                        }
                    });
                    parentLayout.addView(imageView);
                }

                // The key is stored as a view tag so the preview listener can later check whether
                // this page is the one matching photoId.
                if (!TextUtils.isEmpty(imageInfo.getKey()))
                {
                    photoView.setTag(R.id.CropOverlayView, imageInfo.getKey());
                }

                // 加载缩略图
                container.addView(parentLayout, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);

                // The page whose key exactly equals photoId loads at IMMEDIATE priority; the
                // others load at NORMAL.
                Priority priority = Priority.NORMAL;
                if (!TextUtils.isEmpty(photoId) && !TextUtils.isEmpty(imageInfo.getKey()) &&
                        imageInfo.getKey().equals(photoId))
                {
                    priority = Priority.IMMEDIATE;
                }

                photoView.loadStartTime = System.currentTimeMillis();

                // GIFs are disk-cached as the decoded resource (RESOURCE); other images let Glide
                // choose (AUTOMATIC).
                DiskCacheStrategy strategy = DiskCacheStrategy.AUTOMATIC;
                if (ImageInfoUtils.isGif(imageInfo))
                {
                    strategy = DiskCacheStrategy.RESOURCE;
                }
                final DiskCacheStrategy finalStrategy = strategy;
                // size[0] and size[1] are used as width and height for override and for the
                // thumbnail key.
                int[] size = GlideImageLoader.getTargetSize(imageInfo);

                // The thumbnail request loads the source path at the small target size with HIGH
                // priority. Once it arrives, the spinner is hidden and the neighbours of
                // currentPosition are refreshed, not the neighbours of this page's position.
                RequestBuilder
                        thumbRequest =
                        Glide.with(SelectCommonPhotoViewActivity.this)
                                .asDrawable()
                                .apply(RequestOptions.diskCacheStrategyOf(strategy).priority(Priority.HIGH).override(size[0], size[1]))
                                .load(new ImageLoadKey(imageInfo.getGlideKey(), imageInfo.getSourcePath(), size[0],
                                        size[1], imageInfo.getDisplayName(), PhotoSize.THUMBNAIL,
                                        CosDMConfig.getSignType(imageInfo)))
                                .listener(new RequestListener<Drawable>()
                                {
                                    @Override
                                    public boolean onResourceReady(Drawable resource, Object model,
                                                     Target<Drawable> target, DataSource dataSource,
                                                     boolean isFirstResource)
                                    {
                                        // The target is the ImageViewTarget created by
                                        // into(photoView), which the thumbnail shares, so its view
                                        // is this page's PhotoView.
                                        PhotoView photoView =
                                                (PhotoView) ((ImageViewTarget) target).getView();
                                        FullScreenLoadingView loadingView =
                                                findLoadingView(photoView);
                                        if (loadingView != null && isActivityAlive())
                                        {
                                            loadingView.hide();
                                        }
                                        updateNeighborViews(currentPosition, true);

                                        // Returning false lets Glide still set the thumbnail
                                        // drawable on the view.
                                        return false;
                                    }

                                    @Override
                                    public boolean onLoadFailed(@Nullable GlideException e,
                                                     Object model,
                                                     Target<Drawable> target,
                                                     boolean isFirstResource)
                                    {
                                        // Thumbnail failures are ignored; the main request's
                                        // listener hides the spinner and reports its own failure.
                                        return false;
                                    }
                                });

                // The full preview decodes at fitCenter with ARGB_8888, appears without a
                // transition, and skips the memory cache, so each rebuilt page decodes it again
                // from disk or the source.
                RequestBuilder requestBuilder =
                        Glide.with(SelectCommonPhotoViewActivity.this).asDrawable().transition(com.bumptech.glide.GenericTransitionOptions.withNoTransition()).apply(RequestOptions.fitCenterTransform()
                                .skipMemoryCache(true)
                                .format(DecodeFormat.PREFER_ARGB_8888));
                // Unlike the thumbnail, which uses getSourcePath, the preview key uses
                // getLocalPath and the screen size, under PhotoSize.PREVIEW.
                ImageLoadKey key = new ImageLoadKey(imageInfo.getGlideKey(), imageInfo.getLocalPath(),
                        screenWidth,
                        screenHeight,
                        imageInfo.getDisplayName(), PhotoSize.PREVIEW, CosDMConfig.getSignType(imageInfo));

                final AbsImageInfo finalImageInfo = imageInfo;
                // The thumbnail is shown until this preview replaces it; the disk strategy is the
                // GIF-dependent one chosen above, and the priority is the photoId-based one.
                requestBuilder.load(key)
                        .apply(RequestOptions.diskCacheStrategyOf(finalStrategy).priority(priority))
                        .thumbnail(thumbRequest)
                        .listener(new RequestListener<Drawable>()
                        {
                            @SuppressWarnings("unchecked")
                            @Override
                            public boolean onLoadFailed(GlideException e, Object model,
                                             Target<Drawable> target,
                                             boolean isFirstResource)
                            {
                                // On failure the spinner is hidden, so the page keeps whatever the
                                // thumbnail drew, or stays blank.
                                if (target != null && target instanceof ImageViewTarget)
                                {
                                    ViewTarget realTarget = (ImageViewTarget) target;
                                    if (realTarget.getView() != null)
                                    {
                                        PhotoView photoView = (PhotoView) realTarget.getView();
                                        FullScreenLoadingView loadingView =
                                                findLoadingView(photoView);
                                        if (loadingView != null && isActivityAlive())
                                        {
                                            loadingView.hide();
                                        }
                                    }
                                }

                                // 上报加载失败日志
                                if (!isFirstResource)
                                {
                                    ReportFacade.addParamValues(80153,
                                            ReportKeys.buildTextKey(e != null ? e.getMessage() : null,
                                                    finalImageInfo.getDisplayPath()));
                                }
                                return false;
                            }

                            @Override
                            public boolean onResourceReady(Drawable resource,
                                             Object model,
                                             Target<Drawable> target,
                                             DataSource dataSource,
                                             boolean isFirstResource)
                            {
                                if (target != null && target instanceof ImageViewTarget)
                                {
                                    PhotoView photoView =
                                            (PhotoView) ((ImageViewTarget) target).getView();
                                    if (photoView != null)
                                    {
                                        // The top bar is revealed only when Glide had already
                                        // delivered an earlier resource to this target, normally
                                        // the thumbnail, and only on the page whose tag equals
                                        // photoId, unless the user hid the bar (state 0).
                                        if (!isFirstResource)
                                        {
                                            String key =
                                                    (String) photoView
                                                            .getTag(R.id.CropOverlayView);
                                            if (!TextUtils.isEmpty(key) &&
                                                    !TextUtils
                                                            .isEmpty(photoId) && key.equals(photoId))
                                            {
                                                if (pendingBarState != 0)
                                                {
                                                    setTopBarState(1);
                                                }
                                            }
                                        }
                                        FullScreenLoadingView loadingView =
                                                findLoadingView(photoView);
                                        if (loadingView != null && isActivityAlive())
                                        {
                                            loadingView.hide();
                                        }
                                    }
                                }
                                // Returning false lets Glide set the preview drawable itself.
                                return false;
                            }
                        })
                        .into(photoView);
            }
            return parentLayout;

        }

        private FullScreenLoadingView findLoadingView(PhotoView photoView)
        {
            // Returns null while the activity is not alive or when child 1 is not a loading view,
            // so every caller checks the result before hiding it.
            if (photoView != null && isActivityAlive())
            {
                View loadingView = ((ViewGroup) photoView.getParent()).getChildAt(1);
                if (loadingView != null && loadingView instanceof FullScreenLoadingView)
                {
                    return (FullScreenLoadingView) loadingView;
                }
            }
            return null;
        }

        @Override
        public int getItemPosition(Object object)
        {
            // Every page is reported as gone, so notifyDataSetChanged, for example after
            // removeCurrentItem, destroys and rebuilds all live pages instead of leaving a page
            // showing a removed item.
            return PagerAdapter.POSITION_NONE;
        }

        @Override
        public boolean isViewFromObject(View arg0, Object arg1)
        {
            // The page key is the RelativeLayout itself, as returned by instantiateItem.
            return arg0 == arg1;
        }

    }

    /**
     * Builds a BigPhotoPageView for a position and stores it in bigPhotoViews. Returns null when the
     * list for the mode is null. Missing dimensions and orientation are read from the file first,
     * because setImageRotate uses info.orientation.
     */
    public BigPhotoPageView createBigPhotoView(final int position)
    {
        AbsImageInfo info = null;
        if (isShellMode)
        {
            if (cloudItems == null)
            {
                return null;
            }
            info = toCloudImageInfo(cloudItems.get(position));
        } else
        {
            if (imageInfos == null)
            {
                return null;
            }
            info = imageInfos.get(position);
        }
        loadExifInfo(info);
        BigPhotoPageView bigPhotoView = new BigPhotoPageView(this);
        // The position becomes the view id. The page listeners below close over the same position,
        // so a cached view is tied to the position it was built for.
        bigPhotoView.setId(position);
        bigPhotoView.setImage(info);
        bigPhotoView.setImageRotate(info.orientation);
        bigPhotoView.setOnSingleTapListener(new BigPhotoListeners.OnSingleTapListener()
        {
            @Override
            public void onSingleTap(boolean useFade)
            {
                // && binds tighter than ||, so this returns when both lists are null or when there
                // is no pager.
                if (imageInfos == null && cloudItems == null || viewPager == null)
                {
                    return;
                }
                // 1 为显示状态，点击后隐藏；否则显示
                if (1 == pendingBarState)
                {
                    setTopBarState(0);
                } else
                {
                    setTopBarState(1);
                }
            }

        });
        bigPhotoView.setOnLoadListener(new BigPhotoListeners.OnLoadListener()
        {
            @Override
            public void onLoad(boolean success)
            {
                // Runs after every load, successful or not, and refreshes around the current page
                // rather than this view's position.
                updateNeighborViews(currentPosition, true);

                // Only the current page schedules the bar reveal. pendingBarState is checked when
                // the 500 ms delay ends, so a hide during the delay wins.
                if (position == currentPosition)
                {
                    handler.postDelayed(new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            if (pendingBarState != 0)
                            {
                                setTopBarState(1);
                            }
                        }
                    }, 500);
                }
            }
        });
        try
        {
            // put replaces any view already cached for this position.
            bigPhotoViews.put(position, bigPhotoView);
        } catch (Throwable tr)
        {
        }
        return bigPhotoView;
    }

    /**
     * Same toggle as the BigPhotoPageView single tap, posted to the UI thread.
     */
    private PhotoViewListeners.OnViewTapListener viewTapListener = new PhotoViewListeners.OnViewTapListener()
    {
        @Override
        public void onViewTap(View view, float x, float y)
        {
            if (imageInfos == null && cloudItems == null || viewPager == null)
            {
                return;
            }
            // runOnUiThread runs at once when already on the UI thread and posts otherwise,
            // keeping the toggle and pendingBarState on one thread.
            runOnUiThread(new Runnable()
            {
                @Override
                public void run()
                {
                    if (1 == pendingBarState)
                    {
                        setTopBarState(0);
                    } else
                    {
                        setTopBarState(1);
                    }
                }
            });

        }

    };

    // 0 隐藏顶条，-1 移除顶条，其他值显示顶条
    public void setTopBarState(final int state)
    {
        // Off the main thread the call re-posts itself through the handler, so pendingBarState and
        // the views are only changed on the main thread.
        if (Looper.getMainLooper() == Looper.myLooper())
        {
            // The state is recorded before the animation starts, so load callbacks and taps see
            // the new value at once.
            pendingBarState = state;
            if (state == 0)
            {
                // Hiding slides the bar up only if it is visible, then hides the status bar.
                // Showing restores the status bar first, then slides the bar in if hidden.
                if (topBarVisible)
                {
                    animateTopView(false, 0);
                }
                setStatusBarHidden(true);
            } else if (state == -1)
            {
                // State -1 makes the bar invisible without animation and leaves the status bar as
                // it is.
                topView.setVisibility(View.INVISIBLE);
                topBarVisible = false;
            } else
            {
                setStatusBarHidden(false);
                if (!topBarVisible)
                {
                    animateTopView(true, 0);
                }
            }
        } else
        {
            handler.post(new Runnable()
            {
                @Override
                public void run()
                {
                    setTopBarState(state);
                }
            });
        }
    }

    // 刷新前后相邻的大图
    private void updateNeighborViews(int pos, boolean onLoad)
    {
        // The loop body runs once, with i = 1, so only pos + 1 and pos - 1 are visited.
        for (int i = 1; i <= 1; i++)
        {
            if (isShellMode)
            {
                int length = pos + i;
                BigPhotoPageView bigPhotoView = null;
                int bigPhotoViewSize = bigPhotoViews.size();
                // Example: pos 3 in a list of 4 gives 4 <= 3 false, so only position 2 is handled.
                if (length <= cloudItems.size() - 1)
                {
                    if (length > -1)
                    {
                        bigPhotoView = bigPhotoViews.get(length);
                    }
                    AbsImageInfo info =
                            toCloudImageInfo(cloudItems.get(length));
                    // In shell mode, a neighbour gets a BigPhotoPageView only if it resolves, is
                    // static and is local, the same test instantiateItem uses.
                    if (info != null && ImageInfoUtils.isStaticImage(info) && info.isLocal())
                    {
                        if (bigPhotoView == null)
                        {
                            // A view created here has no parent yet; instantiateItem takes it from
                            // the cache when that page is built.
                            bigPhotoView = createBigPhotoView(length);
                        }
                        // With onLoad, a neighbour is refreshed only when it says it needs it. On
                        // a page change, neighbours are marked as not the selected page instead.
                        if (onLoad)
                        {
                            if (bigPhotoView.needsRefresh())
                            {
                                bigPhotoView.refresh();
                            }
                        } else
                        {
                            bigPhotoView.setViewSelect(false);
                        }
                    }
                }

                length = pos - i;
                if (length >= 0)
                {
                    bigPhotoView = bigPhotoViews.get(length);
                    // The earlier neighbour is resolved again through the manager lookup, just
                    // like the later one above.
                    AbsImageInfo info = toCloudImageInfo(cloudItems.get(length));
                    if (info != null && ImageInfoUtils.isStaticImage(info) && info.isLocal())
                    {
                        if (bigPhotoView == null)
                        {
                            bigPhotoView = createBigPhotoView(length);
                        }
                        if (onLoad)
                        {
                            if (bigPhotoView.needsRefresh())
                            {
                                bigPhotoView.refresh();
                            }
                        } else
                        {
                            bigPhotoView.setViewSelect(false);
                        }
                    }
                }

            } else
            {

                int length = pos + i;
                BigPhotoPageView bigPhotoView = null;
                int bigPhotoViewSize = 0;
                try
                {
                    bigPhotoViewSize = bigPhotoViews.size();
                } catch (Throwable tr)
                {
                }
                if (length <= imageInfos.size() - 1)
                {
                    if (length > -1)
                    {
                        bigPhotoView = bigPhotoViews.get(length);
                    }
                    // Only isStaticImage is tested here; isLocal is not, unlike the shell branch.
                    if (ImageInfoUtils.isStaticImage(imageInfos.get(length)))
                    {
                        if (bigPhotoView == null)
                        {
                            bigPhotoView = createBigPhotoView(length);
                        }
                        if (onLoad)
                        {
                            if (bigPhotoView.needsRefresh())
                            {
                                bigPhotoView.refresh();
                            }
                        } else
                        {
                            bigPhotoView.setViewSelect(false);
                        }
                    }
                }

                length = pos - i;
                if (length >= 0)
                {
                    bigPhotoView = bigPhotoViews.get(length);
                    if (ImageInfoUtils.isStaticImage(imageInfos.get(length)))
                    {
                        if (bigPhotoView == null)
                        {
                            bigPhotoView = createBigPhotoView(length);
                        }
                        if (onLoad)
                        {
                            if (bigPhotoView.needsRefresh())
                            {
                                bigPhotoView.refresh();
                            }
                        } else
                        {
                            bigPhotoView.setViewSelect(false);
                        }
                    }
                }

            }
        }
    }

    /**
     * Shell mode and normal selection mode show the zero-selection tip or the formatted selected
     * count.
     */
    private void updateTitle()
    {
        if (isShellMode)
        {
            if (selectedCloudItems.size() == 0)
            {
                titleTextView.setText(getString(R.string.photo_thumb_timeline_editor_mode_zero_select_tips));
            } else
            {
                titleTextView.setText(String.format(getString(R.string.select_count), selectedCloudItems.size()));
            }
        } else
        {
            if (pageType == 1)
            {
                // pageType 1 shows a 1-based counter; for example, currentPosition 2 of 5 pages
                // gives "3/5". The early return skips the selection text.
                titleTextView.setText((currentPosition + 1) + "/" + pagerAdapter.getCount());
                return ;
            }

            if (selectedImageInfos.size() == 0)
            {
                titleTextView.setText(getString(R.string.photo_thumb_timeline_editor_mode_zero_select_tips));
            } else
            {
                titleTextView.setText(String.format(getString(R.string.select_count), selectedImageInfos.size()));
            }
        }

    }

    private void adjustTopViewHeight(int statusBarHeight)
    {
        if (topView != null)
        {
            // The cast assumes topView sits in a RelativeLayout with a fixed pixel height. The
            // height grows on every call, so it must run once.
            RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) topView.getLayoutParams();
            lp.height += statusBarHeight;
            topView.setLayoutParams(lp);
        }
    }

    private void setNavBarHeight(int navBarHeight)
    {
    }

    private void animateTopView(boolean show, int delay)
    {
        if (topView != null)
        {
            // The bar is made visible before animating, so a bar left INVISIBLE by state -1 can be
            // shown again; a hidden bar stays VISIBLE but moved off-screen.
            topView.setVisibility(View.VISIBLE);
        } else
        {
            return;
        }
        // The height is read at call time. For example, a 200 px bar hides to Y = -200; before
        // layout it is 0, and the bar stays at Y = 0.
        int height = topView.getHeight();
        ObjectAnimator objectAnimator = null;
        if (show)
        {
            // topBarVisible flips when the 300 ms animation starts, not when it ends, so a second
            // call during the animation sees the new value.
            topBarVisible = true;
            objectAnimator = ObjectAnimator.ofFloat(topView, "Y", 0);
        } else
        {
            topBarVisible = false;
            objectAnimator = ObjectAnimator.ofFloat(topView, "Y", -height);
        }
        objectAnimator.setStartDelay(delay);
        objectAnimator.setDuration(300);
        objectAnimator.start();
    }

    @Override
    public void onClick(View v)
    {
        switch (v.getId())
        {
            case R.id.select_big_photo_back_btn:
                exitPage();
                break;
            case R.id.select_big_photo_mark_iv:
                // Shell mode keys the set by the raw ItemInfo but notifies the listener with the
                // resolved image, which is null if no manager finds it.
                if (isShellMode)
                {
                    // The button's selected state decides the direction, and the contains check
                    // skips the change when the set already agrees, so the listener only hears
                    // about real changes.
                    if (!markImageView.isSelected())
                    {
                        if (!selectedCloudItems.contains(getCurrentCloudItem()))
                        {
                            selectedCloudItems.add(getCurrentCloudItem());
                            markImageView.setSelected(true);
                            if (selectListener != null)
                            {
                                selectListener.onSelectionChanged(getCurrentImageInfo(),
                                        true);
                            }
                        }
                    } else
                    {
                        if (selectedCloudItems.contains(getCurrentCloudItem()))
                        {
                            selectedCloudItems.remove(getCurrentCloudItem());
                            markImageView.setSelected(false);
                            if (selectListener != null)
                            {
                                selectListener.onSelectionChanged(getCurrentImageInfo(),
                                        false);
                            }
                        }
                    }
                } else
                {
                    // In pageType 1 the button only opens the delete dialog; the removal and its
                    // own title refresh happen later, in the dialog's handler.
                    if (pageType == 1)
                    {
                        showDeleteDialog();
                    } else if (!markImageView.isSelected())
                    {
                        if (!selectedImageInfos.contains(getCurrentImageInfo()))
                        {
                            selectedImageInfos.add(getCurrentImageInfo());
                            markImageView.setSelected(true);
                            if (selectListener != null)
                            {
                                selectListener.onSelectionChanged(getCurrentImageInfo(),
                                        true);
                            }
                        }
                    } else
                    {
                        if (selectedImageInfos.contains(getCurrentImageInfo()))
                        {
                            selectedImageInfos.remove(getCurrentImageInfo());
                            markImageView.setSelected(false);
                            if (selectListener != null)
                            {
                                selectListener.onSelectionChanged(getCurrentImageInfo(),
                                        false);
                            }
                        }
                    }
                }
                // Runs after every mark click, so the count reflects the set right away.
                updateTitle();
                break;
            default:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // A missing list finishes the activity before setContentView, so no views or adapter are
        // ever built.
        if (!readIntentExtras(savedInstanceState))
        {
            finish();
            return;
        }
        setContentView(R.layout.activity_select_big_photo_view_activitity);
        // initViews must come before initWindowFlags, which resizes topView.
        initViews();
        addTranslucentFlag();
        initWindowFlags();
        setTintColor(R.color.pure_black);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        switch (keyCode)
        {
            // The back key goes through exitPage, so it closes without a transition just like the
            // back button.
            case KeyEvent.KEYCODE_BACK:
                exitPage();
                return true;
            default:
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onPageScrollStateChanged(int index)
    {
    }

    @Override
    public void onPageScrolled(int arg0, float arg1, int arg2)
    {
    }

    @Override
    public void onPageSelected(int pos)
    {
        // Position changes land here from swipes, from setCurrentItem, and from the manual calls
        // in scrollToPhotoId and removeCurrentItem. The position is not range-checked, so callers
        // must pass a valid index.
        String message = "pos=" + pos;
        currentPosition = pos;
        AbsImageInfo imageInfo;
        ItemInfo itemInfo = null;
        if (isShellMode)
        {
            if (cloudItems == null)
            {
                return;
            }
            // The ItemInfo is kept because selectedCloudItems holds ItemInfo objects, not resolved
            // images.
            itemInfo = cloudItems.get(pos);
            imageInfo = toCloudImageInfo(cloudItems.get(pos));
        } else
        {
            if (imageInfos == null)
            {
                return;
            }
            imageInfo = imageInfos.get(pos);
            // The pageType 1 counter depends on currentPosition, so it is refreshed on every page
            // change.
            if (pageType == 1)
            {
                updateTitle();
            }
        }
        // When a shell item does not resolve, nothing below runs, and the mark area keeps the
        // previous page's state.
        if (imageInfo != null)
        {
            photoId = imageInfo.getKey();
            BigPhotoPageView bigPhotoView = null;
            try
            {
                bigPhotoView = bigPhotoViews.get(pos);
            } catch (Throwable tr)
            {
            }

            // A static current page is marked as selected and refreshed, and a cached view is
            // created for it if needed, before its neighbours are deselected below.
            if (ImageInfoUtils.isStaticImage(imageInfo))
            {
                if (bigPhotoView == null)
                {
                    bigPhotoView = createBigPhotoView(pos);
                }
                bigPhotoView.setViewSelect(true);
                bigPhotoView.refresh();
            }

            updateNeighborViews(pos, false);

            AbsImageInfo currentInfo = getCurrentImageInfo();
            if (currentInfo != null)
            {
                // Example: with isUploadingSelectable false and status 1, the button is hidden and
                // the in-backup text is shown. Status 2 with isUploadedSelectable false shows the
                // had-backup text instead. Everything else shows the button.
                if (!isUploadingSelectable && isBackupBlocked(currentInfo))
                {
                    if (markImageView.getVisibility() == View.VISIBLE)
                    {
                        markImageView.setVisibility(View.GONE);
                    }
                    if (markTextView.getVisibility() != View.VISIBLE)
                    {
                        markTextView.setVisibility(View.VISIBLE);
                    }
                    markTextView.setText(R.string.in_backup_queue);
                } else if (currentInfo.status == 2 &&
                        !isUploadedSelectable)
                {
                    if (markImageView.getVisibility() == View.VISIBLE)
                    {
                        markImageView.setVisibility(View.GONE);
                    }
                    if (markTextView.getVisibility() != View.VISIBLE)
                    {
                        markTextView.setVisibility(View.VISIBLE);
                    }
                    markTextView.setText(R.string.had_backup);
                } else
                {
                    if (markImageView.getVisibility() != View.VISIBLE)
                    {
                        markImageView.setVisibility(View.VISIBLE);
                    }
                    if (markTextView.getVisibility() == View.VISIBLE)
                    {
                        markTextView.setVisibility(View.GONE);
                    }
                    // The button's selected state mirrors the set for the active mode, matched by
                    // ItemInfo in shell mode and by AbsImageInfo otherwise.
                    if (isShellMode && selectedCloudItems != null && itemInfo != null &&
                            selectedCloudItems.contains(itemInfo))
                    {
                        markImageView.setSelected(true);
                    } else if (!isShellMode && selectedImageInfos != null &&
                            selectedImageInfos.contains(currentInfo))
                    {
                        markImageView.setSelected(true);
                    } else
                    {
                        markImageView.setSelected(false);
                    }
                }
            }
        }
    }

    /**
     * Called from onClick on every real mark toggle, and from the delete dialog when a selected
     * item is removed.
     */
    public interface OnImageSelectListener
    {
        /**
         * @param absImageInfo The new selected/unselected absImageInfo.
         * @param selected     true if the absImageInfo is selected, false if the absImageInfo is unselected.
         */
        public void onSelectionChanged(AbsImageInfo absImageInfo, boolean selected);
    }

    private void loadExifInfo(AbsImageInfo imageInfo)
    {
        if (imageInfo == null)
        {
            return;
        }
        // EXIF and the file are read only when a dimension is missing. Otherwise the stored
        // orientation is used as it is.
        if (imageInfo.height == 0 || imageInfo.width == 0)
        {
            try
            {
                ExifInterface exifInterface = new ExifInterface(imageInfo.getLocalPath());
                int orientationTag = exifInterface.getAttributeInt(ExifInterface.TAG_ORIENTATION,
                        ExifInterface.ORIENTATION_NORMAL);
                int rotate = 0;
                // Only the normal and three rotation tags map to degrees; for example,
                // ORIENTATION_ROTATE_90 gives 90, and flip or transpose tags leave 0.
                switch (orientationTag)
                {
                    case ExifInterface.ORIENTATION_NORMAL:
                        rotate = 0;
                        break;
                    case ExifInterface.ORIENTATION_ROTATE_90:
                        rotate = 90;
                        break;
                    case ExifInterface.ORIENTATION_ROTATE_180:
                        rotate = 180;
                        break;
                    case ExifInterface.ORIENTATION_ROTATE_270:
                        rotate = 270;
                        break;
                }
                imageInfo.orientation = rotate;
                // Missing EXIF size tags give 0, which sends control to the bounds-decode fallback
                // below.
                imageInfo.width = exifInterface.getAttributeInt(
                        ExifInterface.TAG_IMAGE_WIDTH, 0);
                imageInfo.height = exifInterface.getAttributeInt(
                        ExifInterface.TAG_IMAGE_LENGTH, 0);
            } catch (IOException e)
            {
                // An unreadable file only prints the error; the bounds-decode fallback is still
                // tried.
                e.printStackTrace();
            }

            if (imageInfo.width == 0 || imageInfo.height == 0)
            {
                BitmapFactory.Options options = new BitmapFactory.Options();
                // inJustDecodeBounds fills outWidth and outHeight without allocating pixels; the
                // decode is skipped when the recorded size is not positive.
                options.inJustDecodeBounds = true;
                if (imageInfo.size > 0)
                {
                    BitmapFactory.decodeFile(imageInfo.getLocalPath(), options);
                }
                imageInfo.width = options.outWidth;
                imageInfo.height = options.outHeight;
            }
        }
    }

    private void scrollToPhotoId()
    {
        // Shell mode matches ItemInfo.getUrl() and normal mode matches getKey(), both ignoring
        // case. Empty ids never match, and the first match wins.
        if (isShellMode)
        {
            if (cloudItems == null)
                return;
            for (int i = 0; i < cloudItems.size(); i++)
            {
                String itemPhotoId = cloudItems.get(i).getUrl();
                String searchPhotoId = photoId;
                if (!TextUtils.isEmpty(itemPhotoId) && !TextUtils.isEmpty(searchPhotoId)
                        && itemPhotoId.equalsIgnoreCase(searchPhotoId))
                {
                    viewPager.setCurrentItem(i);
                    // At i > 0 setCurrentItem triggers onPageSelected through the listener. At 0
                    // the pager is already on that page and does not report a change, so the call
                    // is made by hand.
                    if (i == 0)
                    {
                        onPageSelected(0);
                    }
                    return;
                }
            }
            // No match: page 0 is already current, so onPageSelected is called by hand.
            if (!cloudItems.isEmpty())
            {
                onPageSelected(0);
            }
        } else
        {
            if (imageInfos == null)
                return;
            for (int i = 0; i < imageInfos.size(); i++)
            {
                AbsImageInfo imageInfo = imageInfos.get(i);
                // Null entries are skipped, so they can never match and do not stop the search.
                if (imageInfo == null)
                    continue;
                String itemPhotoId = imageInfo.getKey();
                String searchPhotoId = photoId;
                if (!TextUtils.isEmpty(itemPhotoId) && !TextUtils.isEmpty(searchPhotoId)
                        && itemPhotoId.equalsIgnoreCase(searchPhotoId))
                {
                    viewPager.setCurrentItem(i);
                    if (i == 0)
                    {
                        onPageSelected(0);
                    }
                    return;
                }
            }
            if (!imageInfos.isEmpty())
            {
                onPageSelected(0);
            }
        }
    }

    // 退出
    private void exitPage()
    {
        // Finishing with overridePendingTransition(0, 0) closes the page without an exit
        // animation.
        finish();
        overridePendingTransition(0, 0);
    }

    private AbsImageInfo removeCurrentItem()
    {

        if (viewPager != null)
        {
            // Removal works on the pager's current item. After notifyDataSetChanged rebuilds all
            // pages, the pager is moved or re-announced so the mark button and title follow the
            // new list.
            int position = viewPager.getCurrentItem();
            if (isShellMode && cloudItems != null)
            {
                if (position >= 0 && position < cloudItems.size())
                {
                    ItemInfo removeItemInfo =
                            cloudItems.remove(position);
                    // The ItemInfo is resolved after it leaves the list; the lookup goes through
                    // the managers and does not depend on the list.
                    CloudImageInfo removeInfo =
                            toCloudImageInfo(removeItemInfo);
                    if (pagerAdapter != null && removeItemInfo != null)
                    {
                        // Only the cache entry at the removed position is dropped; entries at
                        // later positions keep their keys.
                        bigPhotoViews.remove(position);
                        pagerAdapter.notifyDataSetChanged();
                        int newSize = pagerAdapter.getCount();
                        // Example: removing index 2 of 3 leaves 2 items, 2 < 2 is false, so the
                        // pager moves to 1 and fires onPageSelected. Removing index 0 of 3 stays
                        // at 0, so onPageSelected is called by hand. An empty list closes the
                        // page.
                        if (newSize == 0)
                        {
                            exitPage();
                        } else
                        {
                            if (position < newSize)
                            {
                                onPageSelected(position);
                            } else
                            {
                                viewPager.setCurrentItem(newSize - 1);
                            }
                        }
                        updateTitle();
                    }
                    // A CloudImageInfo can be null here even though an item was removed.
                    return removeInfo;
                }
            } else if (imageInfos != null && position >= 0 && position < imageInfos.size())
            {
                AbsImageInfo removeInfo = imageInfos.remove(position);
                if (pagerAdapter != null && removeInfo != null)
                {
                    bigPhotoViews.remove(position);
                    pagerAdapter.notifyDataSetChanged();
                    int newSize = pagerAdapter.getCount();
                    if (newSize == 0)
                    {
                        exitPage();
                    } else
                    {
                        if (position < newSize)
                        {
                            String message = "position=" + position;
                            onPageSelected(position);
                        } else
                        {
                            viewPager.setCurrentItem(newSize - 1);
                        }
                    }
                    updateTitle();
                }
                return removeInfo;
            }
        }
        // Null means nothing was removed: no pager, an empty list, or a position out of range.
        return null;
    }

    /**
     * 以 shell 模式启动浏览页
     */
    public static void startShellMode(Activity activity, String photoId, boolean isUploadedSelectable,
                                       boolean isUploadingSelectable, int fromType,
                                       ArrayList<GalleryItem> objects,
                                       OnImageSelectListener selectListener)
    {
        // The intent is built on the application context and started from the caller. page_type is
        // forced to 0, so the delete mode never applies in shell mode, and this is the only
        // starter that sets key_from.
        Intent intent = new Intent(AppContextHolder.appContext, SelectCommonPhotoViewActivity.class);
        intent.putExtra("photo_id", photoId);
        intent.putExtra("is_shell_mode", true);
        intent.putExtra("page_type", 0);
        intent.putExtra("key_from", fromType);
        intent.putExtra("is_uploading_select", isUploadingSelectable);
        intent.putExtra("is_uploaded_select", isUploadedSelectable);
        // The list and the listener go into IntentDataStore with the intent, not as extras, and
        // must be stored before startActivity because onCreate reads them back.
        IntentDataStore.put(intent, IntentDataStore.KEY_DATA, objects);
        IntentDataStore.put(intent, IntentDataStore.KEY_LISTENER, selectListener);

        try
        {
            activity.startActivity(intent);
            activity.overridePendingTransition(R.anim.activity_open_zoom_in_quick,
                    R.anim.activity_exit_fade_out);
        } catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * This is the only starter that lets the caller pick pageType, for example 1 for the delete
     * mode. It runs in normal mode and leaves fromType at its default.
     */
    public static void startWithPageType(Activity activity, String photoId, int pageType, boolean isUploadedSelectable,
                                       boolean isUploadingSelectable,
                                       ArrayList<GalleryItem> objects,
                                       OnImageSelectListener selectListener)
    {
        Intent intent = new Intent(AppContextHolder.appContext, SelectCommonPhotoViewActivity.class);
        intent.putExtra("photo_id", photoId);
        intent.putExtra("is_uploading_select", isUploadingSelectable);
        intent.putExtra("is_uploaded_select", isUploadedSelectable);
        intent.putExtra("is_shell_mode", false);
        intent.putExtra("page_type", pageType);
        IntentDataStore.put(intent, IntentDataStore.KEY_DATA, objects);
        IntentDataStore.put(intent, IntentDataStore.KEY_LISTENER, selectListener);

        try
        {
            activity.startActivity(intent);
            activity.overridePendingTransition(R.anim.activity_open_zoom_in_quick,
                    R.anim.activity_exit_fade_out);
        } catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Starts normal selection mode with pageType 0, the same as startWithPageType called with 0.
     */
    public static void startDefault(Activity activity, String photoId, boolean isUploadedSelectable,
                                       boolean isUploadingSelectable,
                                       ArrayList<GalleryItem> objects, OnImageSelectListener selectListener)
    {
        Intent intent = new Intent(AppContextHolder.appContext, SelectCommonPhotoViewActivity.class);
        intent.putExtra("photo_id", photoId);
        intent.putExtra("is_uploading_select", isUploadingSelectable);
        intent.putExtra("is_uploaded_select", isUploadedSelectable);
        intent.putExtra("is_shell_mode", false);
        intent.putExtra("page_type", 0);
        IntentDataStore.put(intent, IntentDataStore.KEY_DATA, objects);
        IntentDataStore.put(intent, IntentDataStore.KEY_LISTENER, selectListener);

        try
        {
            activity.startActivity(intent);
            activity.overridePendingTransition(R.anim.activity_open_zoom_in_quick,
                    R.anim.activity_exit_fade_out);
        } catch (Exception e)
        {
            e.printStackTrace();
        }
    }

}
