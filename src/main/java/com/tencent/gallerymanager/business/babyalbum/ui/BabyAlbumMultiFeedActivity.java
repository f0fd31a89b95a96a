/*
 * Presents several baby-album feeds at once in a vertical list, lets each be opened in
 * BabyAlbumEditFeedActivity, and uploads every feed on save. The list travels through the static
 * feedList, which start() fills before launching; onCreate builds the adapter in initViews before
 * loadIntentData fills it. Edits come back through onActivityResult, which applies the result to
 * the static currentFeed and hands off to the single-feed editor once one feed remains. On save,
 * dataSource decides whether each feed goes to a share album or through ShareAlbumRepository, and
 * a successful callback closes the screen.
 */
package com.tencent.gallerymanager.business.babyalbum.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import com.tencent.gallerymanager.AppManager;
import com.tencent.gallerymanager.R;
import com.tencent.gallerymanager.analytics.report.ReportFacade;
import com.tencent.gallerymanager.business.babyalbum.bean.FeedInfo;
import com.tencent.gallerymanager.business.babyalbum.ui.babyface.BabyAlbumFeedAdapter;
import com.tencent.gallerymanager.business.babyalbum.ui.babyface.BabyAlbumItemDecoration;
import com.tencent.gallerymanager.clouddata.bean.CloudAlbum;
import com.tencent.gallerymanager.cloudshare.ShareManager;
import com.tencent.gallerymanager.feedsalbum.bean.ShareAlbum;
import com.tencent.gallerymanager.feedsalbum.bean.ShareAlbumKey;
import com.tencent.gallerymanager.glide.GlideImageLoader;
import com.tencent.gallerymanager.ui.base.BaseFragmentTintBarActivity;
import com.tencent.gallerymanager.ui.components.twowayview.NCLinearLayoutManager;
import com.tencent.gallerymanager.ui.main.cloudalbum.feed.FeedSource;
import com.tencent.gallerymanager.ui.main.cloudalbum.feed.ShareAlbumRepository;
import com.tencent.gallerymanager.ui.main.cloudalbum.share.main.recommend.SendPhoto2ShareAlbumManager;

import kotlin.Unit;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class BabyAlbumMultiFeedActivity extends BaseFragmentTintBarActivity implements View.OnClickListener {
    /**
     * Intent extra key shared with start(); EXTRA_DATA_TYPE is read from the edit screen's result
     * intent instead.
     */
    private static String EXTRA_SOURCE = "source";
    /**
     * Passed to startEditForResult and matched in onActivityResult, so results from any other
     * request are ignored.
     */
    private static int REQUEST_CODE_EDIT = 1000;
    private static String EXTRA_DATA_TYPE = "data_type";
    private static String EXTRA_DATA_SOURCE = "data_source";
    /**
     * Read when an edit returns, to know which feed to remove or update. Cleared in onDestroy,
     * unless the screen is being recreated.
     */
    public static FeedInfo currentFeed;
    private RecyclerView recyclerView;
    private BabyAlbumFeedAdapter feedAdapter;
    private GlideImageLoader<FeedInfo> glideManager;
    private ShareAlbumRepository cloudShareHelper;
    /**
     * Stays SOURCE_UNKNOWN unless loadIntentData runs, and picks which report items are sent on
     * save and on success.
     */
    private int sourceType = BabyAlbumEditFeedActivity.SOURCE_UNKNOWN;
    /**
     * The value 1 sends feeds to a share album on save, and any other value uses
     * ShareAlbumRepository. It is also passed to every edit screen opened from here.
     */
    private int dataSource = 0;
    /**
     * Set by start() before the activity launches, handed to the adapter in loadIntentData, and
     * cleared in onDestroy unless the screen is being recreated.
     */
    public static ArrayList<FeedInfo> feedList;

    /**
     * Does nothing when feedList is null or empty, which leaves sourceType, dataSource and
     * cloudShareHelper at their defaults. With cloudShareHelper null, the save button sends only
     * its first reports and uploads nothing. Relies on initViews having run, so that feedAdapter
     * exists.
     */
    private void loadIntentData() {
        Intent intent = getIntent();

        if (intent != null && feedList != null && !feedList.isEmpty()) {
            sourceType = intent.getIntExtra(EXTRA_SOURCE, BabyAlbumEditFeedActivity.SOURCE_UNKNOWN);
            dataSource = intent.getIntExtra(EXTRA_DATA_SOURCE, 0);
            cloudShareHelper = new ShareAlbumRepository(AppManager.getInstance().application);
            if (feedAdapter != null) {
                String msg = "feed size =" + feedList.size();
                feedAdapter.setFeeds(feedList);
            }
        }
    }

    /**
     * Builds the list and the title bar; onCreate calls it before loadIntentData, which needs
     * feedAdapter.
     */
    private void initViews() {
        glideManager = new GlideImageLoader<>(this);
        glideManager.setPreloadEnabled(true);
        recyclerView = (RecyclerView) findViewById(R.id.baby_multi_feed_recycler_view);
        NCLinearLayoutManager layoutManager = new NCLinearLayoutManager(this);
        layoutManager.setOrientation(RecyclerView.VERTICAL);
        recyclerView.addItemDecoration(new BabyAlbumItemDecoration());
        recyclerView.setLayoutManager(layoutManager);
        feedAdapter = new BabyAlbumFeedAdapter(this, glideManager);
        recyclerView.setAdapter(feedAdapter);

        View closeBtn = findViewById(R.id.iv_close_editor);
        TextView rightBtn = (TextView) findViewById(R.id.tv_editor_right);
        TextView title = (TextView) findViewById(R.id.tv_editor_title);
        rightBtn.setText("保存");
        title.setText("新的成长瞬间");
        closeBtn.setOnClickListener(this);
        rightBtn.setOnClickListener(this);

        // Tapping a feed opens the editor for a result under REQUEST_CODE_EDIT; a position with no
        // feed is ignored.
        feedAdapter.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                String msg = "position=" + position;
                FeedInfo feedInfo = feedAdapter.getFeed(position);
                if (feedInfo != null) {
                    BabyAlbumEditFeedActivity.startEditForResult(BabyAlbumMultiFeedActivity.this, feedInfo, REQUEST_CODE_EDIT, dataSource);
                }
            }
        });
    }

    /**
     * Callback for the share-album path. Only a true result sends reports and finishes. On false
     * the screen stays open with its feeds. The Kotlin Unit result is returned as null.
     */
    private Unit onShareFinished(Boolean res) {
        if (res) {
            if (sourceType == BabyAlbumEditFeedActivity.SOURCE_ALBUM) {
                ReportFacade.addItem(84516);
            }
            if (sourceType != BabyAlbumEditFeedActivity.SOURCE_FEED) {
                ReportFacade.addItem(84503);
            }

            finish();
        }
        return null;
    }

    /**
     * Callback for the ShareAlbumRepository path, with the same effect as onShareFinished.
     */
    private Unit onCloudShareFinished(Boolean res, CloudAlbum album) {
        if (res) {
            if (sourceType == BabyAlbumEditFeedActivity.SOURCE_ALBUM) {
                ReportFacade.addItem(84516);
            }
            if (sourceType != BabyAlbumEditFeedActivity.SOURCE_FEED) {
                ReportFacade.addItem(84503);
            }

            finish();
        }
        return null;
    }

    /**
     * A null or empty list opens nothing. One feed skips this screen and goes straight to the
     * single-feed editor. Two or more are stored in feedList before startActivity, so the new
     * instance finds them in loadIntentData.
     */
    public static void start(Context context, final ArrayList<FeedInfo> feeds, int source, int dataSource) {
        if (feeds != null && !feeds.isEmpty()) {
            if (feeds.size() > 1) {
                Intent intent = new Intent(context, BabyAlbumMultiFeedActivity.class);
                feedList = feeds;
                intent.putExtra(EXTRA_SOURCE, source);
                intent.putExtra(EXTRA_DATA_SOURCE, dataSource);
                context.startActivity(intent);
            } else {
                BabyAlbumEditFeedActivity.startEdit(context, feeds.get(0), source, dataSource);
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only edit results with RESULT_OK and a data intent are handled; a missing type extra
        // reads as 0, which removes the feed.
        if (requestCode == REQUEST_CODE_EDIT && resultCode == Activity.RESULT_OK && data != null) {
            int type = data.getIntExtra(EXTRA_DATA_TYPE, 0);

            // The feed acted on is whatever currentFeed holds at this moment; when it is null the
            // result is dropped.
            if (feedAdapter != null && currentFeed != null) {
                if (type == 0) {
                    //delete
                    feedAdapter.removeFeed(currentFeed);
                } else if (type == 1) {
                    feedAdapter.updateFeed(currentFeed);
                }

                // Once a single feed is left, the list gives way to the single editor. For
                // example, with three feeds and two deletions, two feeds remain after the first
                // deletion. After the second only one remains, so the editor opens and this screen
                // finishes.
                if (feedAdapter.getItemCount() == 1) {
                    BabyAlbumEditFeedActivity.startEdit(this, feedAdapter.getFeed(0), sourceType, dataSource);
                    finish();
                }
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_close_editor:
                finish();
                break;
            // Save sends its first reports at once, but uploads run only if loadIntentData created
            // cloudShareHelper.
            case R.id.tv_editor_right:
                ReportFacade.addItem(84608);
                if (sourceType == BabyAlbumEditFeedActivity.SOURCE_FEED) {
                    ReportFacade.addItem(84602);
                } else {
                    ReportFacade.addItem(84496);
                }
                if (feedAdapter != null && cloudShareHelper != null) {
                    List<FeedInfo> feedInfos = feedAdapter.getFeeds();
                    if (feedInfos != null) {
                        ReportFacade.addItem(84609);
                        if (sourceType == BabyAlbumEditFeedActivity.SOURCE_FEED) {
                            ReportFacade.addItem(84603);
                        } else {
                            ReportFacade.addItem(84613);
                        }

                        if (sourceType != BabyAlbumEditFeedActivity.SOURCE_FEED) {
                            ReportFacade.addItem(84503);
                            ReportFacade.addItem(84615);
                        }
                        // Each feed is uploaded on its own and each success calls finish, so the
                        // first success closes the screen and later successes repeat the reports.
                        for (FeedInfo info : feedInfos) {
                            if (dataSource == 1) {
                                // The share album is looked up by the feed's uin and albumId; a
                                // feed whose album is not found is skipped and no callback fires
                                // for it.
                                ShareAlbum album = ShareManager.obtainInstance().getAlbum(new ShareAlbumKey(info.uin, info.albumId));
                                if (album != null) {
                                    long createTime = info.getCreateTime();
                                    // A zero create time is replaced by 1 January 1970 in the
                                    // local time zone. Calendar.set(year, month, day) keeps the
                                    // current hour, minute and second, so the result is that date
                                    // at the present clock time.
                                    if (createTime == 0) {
                                        Calendar calendar = Calendar.getInstance();
                                        calendar.set(1970, 0, 1);
                                        createTime = calendar.getTimeInMillis();
                                    }
                                    SendPhoto2ShareAlbumManager.INSTANCE.addPhotosToCloudAlbum(this, info.photoList, createTime, info.desc, album, res -> onShareFinished(res));
                                }
                            } else {
                                // Other data sources go through ShareAlbumRepository with the
                                // feed's own create time, passed unchanged even when it is zero.
                                cloudShareHelper.shareImages(this,
                                        4,
                                        info.desc,
                                        info.getCreateTime(),
                                        info.photoList,
                                        info.uin,
                                        info.albumId,
                                        FeedSource.ALBUM_DETAIL,
                                        "",
                                        (res, album) -> onCloudShareFinished(res, album));
                            }
                        }
                    }
                }
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_baby_album_multi_feed);
        initViews();
        loadIntentData();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The statics outlive the activity. Clearing them releases the feeds and means a launch
        // that bypasses start() finds no list. They stay while the screen is being recreated, so
        // that the new instance finds them.
        if (!isChangingConfigurations()) {
            feedList = null;
            currentFeed = null;
        }
    }
}
