/*
 * A screen for picking background music, with one tab for audio files on the device and one tab
 * per music category from the cloud config, each previewed through a shared MediaPlayer before the
 * pick is returned. onCreate reads the caller's current choice from the intent, and loadMusicData
 * builds the parallel lists tabTitles and tabIds plus musicLists, which is keyed by category id
 * with -2 for device files. loadMusicData also starts a background MediaStore scan that later
 * refills the -2 list. The ViewPager gives each page a RecyclerView whose view id equals its page
 * index, which is how later code finds a page's list with findViewById. A row click marks the item
 * selected and calls prepareMusic, which checks the file's checksum or downloads it on a pool
 * thread, then reports back through handler messages 2 and 3; message 2 starts playback. All
 * player calls are serialized on playerLock, and choosing "use" sets the activity result and posts
 * a MusicSelectedEvent.
 */
package com.tencent.gallerymanager.ui.main.moment.music;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Message;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.tencent.gallerymanager.R;
import com.tencent.gallerymanager.cloudconfig.configfile.parser.music.MusicConfig;
import com.tencent.gallerymanager.model.MusicInfo;
import com.tencent.gallerymanager.model.MusicItem;
import com.tencent.gallerymanager.photobackup.sdk.checksum.FileChecksum;
import com.tencent.gallerymanager.statistics.report.StatReporter;
import com.tencent.gallerymanager.ui.adapter.MusicListAdapter;
import com.tencent.gallerymanager.ui.base.BaseActivity;
import com.tencent.gallerymanager.ui.components.twowayview.NCLinearLayoutManager;
import com.tencent.gallerymanager.ui.listener.OnItemClickListener;
import com.tencent.gallerymanager.ui.main.moment.edit.event.MusicSelectedEvent;
import com.tencent.gallerymanager.ui.main.moment.music.audioedit.AudioEditDialog;
import com.tencent.gallerymanager.ui.view.CustomLoadingView;
import com.tencent.gallerymanager.util.CollectionUtils;
import com.tencent.gallerymanager.util.DensityUtil;
import com.tencent.gallerymanager.util.GalleryActionUtils;
import com.tencent.gallerymanager.util.LibraryLoader;
import com.tencent.gallerymanager.util.ScreenUtils;
import com.tencent.gallerymanager.util.ToastUtils;
import com.tencent.gallerymanager.util.cache.ThreadPoolManager;
import com.tencent.wscl.common.log.Logger;

import org.greenrobot.eventbus.EventBus;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;

public class MomentMusicTabActivity extends BaseActivity implements View.OnClickListener {

  private final static String TAG = "MomentMusicTabActivity";

  /**
   * Id of the music the caller had chosen: -1 means none, and -2 means a device file, which is
   * then matched by musicPath during the scan.
   */
  private int musicId = -1;
  private String musicPath = "";
  /**
   * Playback offset handed to a device file that matches musicPath, so a preview resumes where the
   * caller left it.
   */
  private int startTime = 0;
  private float leftVolume = 0.5f;
  private float rightVolume = 0.5f;
  private ViewPager viewPager;
  private ArrayList<String> tabTitles = new ArrayList<>();
  private ArrayList<Integer> tabIds = new ArrayList<>();
  /**
   * Music per category id: -2 holds device files, and -1 holds config items that list no category.
   * A page reaches its list through tabIds.get(pageIndex).
   */
  public SparseArray<ArrayList<MusicItem>> musicLists = new SparseArray<>();
  private RecyclerView.Adapter tabAdapter;
  private RecyclerView tabRecyclerView;
  private MediaPlayer mediaPlayer;
  /**
   * Guards every create, reset, start, pause and release of mediaPlayer, because playSelected can
   * be reached from the scan thread as well as the UI thread.
   */
  private Object playerLock = new Object();
  private ArrayList<MusicItem> localMusics = new ArrayList<>();
  private MusicItem selectedMusic;
  /**
   * scanning blocks a second concurrent scan; scanDone tells instantiateItem whether to show the
   * loading spinner or the empty tip on the device page.
   */
  private boolean scanning = false;
  private boolean scanDone = false;
  private int currentPage = 0;
  /**
   * Page index and row index of the currently selected item within that page's list; a row index
   * of -1 means nothing is selected.
   */
  private int selectedTab = 0;
  private int selectedMusicIndex = -1;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    Intent intent = getIntent();
    if (intent != null) {
      try {
        musicId = intent.getIntExtra("KEY_100", -1);
        musicPath = intent.getStringExtra("key_music_path");
        startTime = intent.getIntExtra("key_music_start_time", 0);
        float[] volumes = intent.getFloatArrayExtra("key_music_volumes");
        if (volumes != null && volumes.length >= 2) {
          leftVolume = volumes[0];
          rightVolume = volumes[1];
        }
      } catch (Exception e) {
        e.printStackTrace();
      }
      Logger.i(TAG, "mMusicId:" + musicId);
    }
    setContentView(R.layout.activity_moment_music_tab);
    // Runs before any view exists. Playback it triggers needs no views, and the scan thread it
    // starts checks viewPager for null because viewPager may not be assigned yet.
    loadMusicData();
    findViewById(R.id.iv_back).setOnClickListener(this);
    tabAdapter = new MusicTabAdapter();
    tabRecyclerView = (RecyclerView) findViewById(R.id.rv_music_tab);
    final NCLinearLayoutManager tabLayoutManager = new NCLinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false);
    tabLayoutManager.setModuleName("moment_music_tab");
    tabRecyclerView.setLayoutManager(tabLayoutManager);
    tabRecyclerView.setAdapter(tabAdapter);
    tabRecyclerView.setNestedScrollingEnabled(false);
    tabRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
      @Override
      public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
        super.onScrollStateChanged(recyclerView, newState);
      }

      @Override
      public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        super.onScrolled(recyclerView, dx, dy);
      }
    });
    viewPager = (ViewPager) findViewById(R.id.vp_moment_music);
    viewPager.setAdapter(pagerAdapter);
    // selectedTab may have been set by loadMusicData to the page of the preselected config item;
    // currentPage is synced so the tab strip highlights that page.
    selectTab(selectedTab);
    currentPage = selectedTab;
    viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
      @Override
      public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

      }

      @Override
      public void onPageSelected(int position) {
        currentPage = position;
        // Rebinds every tab so bindItemHolder moves the highlight to the page that now equals
        // currentPage.
        tabAdapter.notifyDataSetChanged();
        if (position == tabIds.indexOf(-2)) {
          StatReporter.report(82521);
        }
        scrollTabToCenter(tabLayoutManager);
      }

      @Override
      public void onPageScrollStateChanged(int state) {

      }
    });
  }

  /**
   * Centers the tab for currentPage in the strip. getChildAt needs an index relative to the first
   * visible tab, for example page 5 with first visible 3 gives child 2. A tab spanning 300 to 500
   * px has center 400; on a 1080 px screen the center is 540, so the strip scrolls by -140. If
   * that tab is not laid out, it falls back to scrolling it into view.
   */
  public void scrollTabToCenter(LinearLayoutManager lm) {
    if (tabRecyclerView != null) {
      int first = lm.findFirstVisibleItemPosition();
      View target = tabRecyclerView.getChildAt(currentPage - first);
      if (target != null) {
        int targetCenter = (target.getRight() + target.getLeft()) / 2;
        int screenCenter = ScreenUtils.getScreenWidth() / 2;
        tabRecyclerView.smoothScrollBy(targetCenter - screenCenter, 0);
      } else {
        tabRecyclerView.smoothScrollToPosition(currentPage);
      }
    }
  }

  private void loadMusicData() {
    // fill local musics
    if (musicLists.get(-2) == null) {
      ArrayList<MusicItem> list = new ArrayList<>();
      if (localMusics != null && !localMusics.isEmpty()) {
        list.addAll(localMusics);
      }
      musicLists.append(-2, list);
      tabTitles.add("本地音乐");
      tabIds.add(-2);
    }
    // fill network musics
    {
      MusicConfig config = MusicConfig.getInstance();
      // Category pages follow in config order; tabTitles and tabIds are appended together so the
      // same index gives a tab's title and id.
      tabIds.addAll(config.categoryIds);
      for (Integer catId : config.categoryIds) {
        tabTitles.add(config.categoryNames.get(catId));
      }
      HashMap<Integer, ArrayList<MusicInfo>> map = config.getMusicMap();
      for (Integer catId : map.keySet()) {
        ArrayList<MusicInfo> list = map.get(catId);
        if (CollectionUtils.isCollectionEmpty(list)) {
          continue;
        }
        for (int i = 0; i < list.size(); ++i) {
          MusicInfo musicInfo = list.get(i);
          // An item is kept only if its url starts with "http" or its file already exists locally.
          // Otherwise it can be neither downloaded nor played.
          if (musicInfo.url.startsWith("http") || new File(musicInfo.path).exists()) {
            // add to category
            MusicItem music = new MusicItem();
            music.info = musicInfo;
            int firstId = -1;
            if (CollectionUtils.isCollectionEmpty(musicInfo.categoryIds)) {
              if (musicLists.get(-1) == null) {
                musicLists.append(-1, new ArrayList<>());
              }
              musicLists.get(-1).add(music);
            } else {
              // The same MusicItem object is added to every category it names, so its selected
              // flag shows in all those lists. firstId ends up holding the last id in the loop.
              for (Integer id : musicInfo.categoryIds) {
                firstId = id;
                if (musicLists.get(id) == null) {
                  musicLists.append(id, new ArrayList<>());
                }
                musicLists.get(id).add(music);
              }
            }
            // check selected state
            if (musicInfo.id == musicId) {
              music.selected = true;
              // The item was just appended, so its row is the last index of its list. If it had no
              // categories, firstId is -1, and a -1 from indexOf is later clamped to page 0 by
              // selectTab.
              selectedTab = tabIds.indexOf(firstId);
              selectedMusicIndex = musicLists.get(firstId).size() - 1;
              selectedMusic = music;
              playSelected(selectedMusic);
            } else {
              music.selected = false;
            }
          }
        }
      }
    }
    // load local
    scanLocalMusic(this);
  }

  /**
   * Launches this screen for a result with request code 40004. The caller reads the extras "path",
   * "id" and "name" from the result; any launch failure is swallowed.
   */
  public static void start(Activity activity, int musicId, String musicPath, int startTime, float[] volumes) {
    try {
      Intent intent = new Intent(activity, MomentMusicTabActivity.class);
      intent.putExtra("KEY_100", musicId);
      intent.putExtra("key_music_path", musicPath);
      intent.putExtra("key_music_start_time", startTime);
      intent.putExtra("key_music_volumes", volumes);
      activity.startActivityForResult(intent, 40004);
    } catch (Throwable t) {
    }
  }

  @Override
  public void onClick(View v) {
    if (v.getId() == R.id.iv_back) {
      StatReporter.report(82313);
      releasePlayer();
      finish();
    }
  }

  @Override
  public void onBackPressed() {
    super.onBackPressed();
    StatReporter.report(82313);
    releasePlayer();
  }

  /**
   * Makes an item's file ready, then reports through sendPrepareResult. Device files succeed at
   * once. A config item without a checksum is ignored. An item already being fetched only has its
   * row redrawn as downloading. Otherwise a pool thread verifies or downloads the file.
   */
  private void prepareMusic(final MusicItem item, final int position, final int tabPosition) {
    if (item == null || item.info == null) {
      return;
    }
    // 已经在本地存在
    if (item.info.isLocal()) {
      sendPrepareResult(position, 1, item);
      return;
    }
    // Without a checksum the existing file cannot be verified. hashCode is the key for
    // downloadingIds, and 0 is refused as a key.
    if (TextUtils.isEmpty(item.info.checksum) || item.hashCode() == 0) {
      return;
    }
    // addDownloading returns false only when it has just claimed the id, so only one thread
    // fetches a given item at a time.
    if (!addDownloading(item.hashCode())) {
      Logger.i(TAG, "robin:download:" + item.info.name);
      ThreadPoolManager.getInstance()
          .execute(new Runnable() {
            @Override
            public void run() {
              File music;
              if (TextUtils.isEmpty(item.info.path)) {
                music = null;
              } else {
                music = new File(item.info.path);
              }
              // An existing file whose checksum matches is used without downloading.
              if (music != null && music.exists() && item.info.checksum.equalsIgnoreCase(FileChecksum.compute(music))) {
                sendPrepareResult(position, 1, item);
              } else {
                // 没有url 地址的不重试了
                if (TextUtils.isEmpty(item.info.url)) {
                  sendPrepareResult(position, 0, item);
                } else {
                  String targetPath;
                  if (TextUtils.isEmpty(item.info.path)) {
                    targetPath = LibraryLoader.getRootPath() + "music" + File.separator + item.info.fileName;
                  } else {
                    targetPath = item.info.path;
                  }
                  // A stale or corrupt file is deleted before the download writes to the same
                  // path.
                  if (music != null && music.exists()) {
                    music.delete();
                  }
                  item.downloading = true;
                  item.downloadFailed = false;
                  // 发送开始下载消息
                  Message msg = mHandler.obtainMessage();
                  msg.what = 3;
                  msg.arg1 = position;
                  msg.arg2 = tabPosition;
                  mHandler.sendMessage(msg);
                  // Blocks this pool thread until the download ends; the flags set after it drive
                  // the row's failed or normal state.
                  GalleryActionUtils.DownloadResult status = GalleryActionUtils.downloadFile(item.info.url, targetPath);
                  item.downloading = false;
                  item.downloadFailed = status != GalleryActionUtils.DownloadResult.OK;
                  sendPrepareResult(position, status == GalleryActionUtils.DownloadResult.OK ? 1 : 0, item);
                }
              }
              Logger.i(TAG, "robin:end:" + item.info.name);
              // Frees the id whether the attempt succeeded or failed, so a later click can retry.
              removeDownloading(item.hashCode());
            }
          });
    } else {
      Logger.i(TAG, "robin:exist:" + item.info.name);
      item.downloading = true;
      currentTabView().getAdapter().notifyItemChanged(position);
    }
  }

  private HashSet<Integer> downloadingIds = new HashSet<>();

  /**
   * Synchronized with addDownloading because pool threads and the UI thread both touch
   * downloadingIds.
   */
  private synchronized void removeDownloading(Integer id) {
    if (downloadingIds.contains(id)) {
      downloadingIds.remove(id);
    }
  }

  /**
   * Returns true if the id is already being fetched; otherwise it records the id and returns
   * false.
   */
  private synchronized boolean addDownloading(Integer id) {
    if (downloadingIds.contains(id)) {
      return true;
    }
    downloadingIds.add(id);
    return false;
  }

  /**
   * Posts message 2 to the UI thread with arg1 = row, arg2 = 1 for success or 0 for failure, and
   * obj = item. Nothing is posted once the activity is finishing.
   */
  private void sendPrepareResult(int position, int result, MusicItem musicItem) {
    if (!isActivityValid() || isFinishing()) {
      return;
    }
    // 发送消息，更新界面
    Message msg = mHandler.obtainMessage();
    msg.what = 2;
    msg.arg1 = position;
    msg.arg2 = result;
    msg.obj = musicItem;
    mHandler.sendMessage(msg);
  }

  @Override
  public void handleMessage(Message msg) {
    switch (msg.what) {
      case 2:
        final int pos = msg.arg1;
        if (msg.arg2 == 1) {
          // Plays only if the finished row is still the selected row, so an item the user has left
          // does not start playing. Only the row index is compared, not the page.
          if (selectedMusicIndex == pos) {
            MusicItem musicItem = (MusicItem) msg.obj;
            if (musicItem.info.isLocal()) {
              playSelected(musicItem);
            } else {
              playSelected(musicItem);
            }
          }
        } else {
          // Any failed preparation shows the network-failure toast.
          ToastUtils.show("音乐下载失败，请检查网络", ToastUtils.TipType.TYPE_ORANGE);
        }
        currentTabView().getAdapter().notifyDataSetChanged();
        break;
      case 3: // 开始下载音乐
        // Finds the page's list by view id, which instantiateItem sets to the page index.
        RecyclerView lv = (RecyclerView) viewPager.findViewById(msg.arg2);
        if (lv != null) {
          lv.getAdapter().notifyItemChanged(msg.arg1);
        }
        break;
      default:
        break;
    }
  }

  /**
   * Records the item as selected and restarts playback with its file; it does nothing once the
   * activity is finishing.
   */
  private void playSelected(MusicItem item) {
    if (!isActivityValid() || isFinishing()) {
      return;
    }
    selectedMusic = item;
    startPlayback();
  }

  /**
   * Reuses the player by resetting it, or creates one after a release. Preparation is
   * asynchronous: onPrepared starts playback, and onCompletion calls the same method again, so the
   * preview loops from the item's start time. An IOException from the data source only gets
   * logged.
   */
  private void startPlayback() {
    synchronized (playerLock) {
      long start = System.currentTimeMillis();
      String path = selectedMusic.info.path;
      if (mediaPlayer != null) {
        mediaPlayer.reset();
      } else {
        mediaPlayer = new MediaPlayer();
      }
      try {
        mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
        mediaPlayer.setDataSource(path);
        mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
          @Override
          public void onPrepared(MediaPlayer mp) {
            resumePlayback();
          }
        });
        mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
          @Override
          public void onCompletion(MediaPlayer mp) {
            resumePlayback();
          }
        });
        mediaPlayer.prepareAsync();
        Logger.i("morgan", "readyAudio time = " + (System.currentTimeMillis() - start));
      } catch (IOException e) {
        e.printStackTrace();
      }
    }
  }

  /**
   * Seeks to the item's startTime before starting, so both first play and every loop begin at the
   * edited offset. If the player was released, nothing happens.
   */
  private void resumePlayback() {
    if (!isActivityValid() || isFinishing()) {
      return;
    }
    synchronized (playerLock) {
      try {
        if (mediaPlayer != null) {
          mediaPlayer.setVolume(rightVolume, rightVolume);
          mediaPlayer.seekTo((int) selectedMusic.info.startTime);
          mediaPlayer.start();
        }
      } catch (Exception e) {
        e.printStackTrace();
      }
    }
  }

  private void pausePlayback() {
    synchronized (playerLock) {
      try {
        if (mediaPlayer != null) {
          mediaPlayer.pause();
        }
      } catch (Exception e) {
        e.printStackTrace();
      }
    }
  }

  /**
   * Nulls the field after releasing, so onResume does nothing afterwards and the next
   * startPlayback builds a fresh player.
   */
  private void releasePlayer() {
    synchronized (playerLock) {
      if (mediaPlayer != null) {
        try {
          mediaPlayer.release();
          mediaPlayer = null;
        } catch (Exception e) {
          e.printStackTrace();
        }
      }
    }
  }

  @Override
  protected void onPause() {
    super.onPause();
    pausePlayback();
  }

  @Override
  protected void onResume() {
    super.onResume();
    // Restarts the preview from its start time, not from the point where onPause paused it.
    resumePlayback();
  }

  @Override
  protected void onDestroy() {
    super.onDestroy();
    releasePlayer();
  }

  /**
   * Tab strip adapter: one tab per tabTitles entry, highlighted when its position equals
   * currentPage.
   */
  public class MusicTabAdapter extends RecyclerView.Adapter {

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
      return createItemHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
      bindItemHolder((MusicTabViewHolder) holder, position);
    }

    public MusicTabViewHolder createItemHolder(ViewGroup parent,
        int viewType) {
      View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.holder_music_tab_item, parent, false);
      MusicTabViewHolder localHolder = new MusicTabViewHolder(view, tabItemListener);
      return localHolder;
    }

    public void bindItemHolder(MusicTabViewHolder viewHolder, int position) {
      viewHolder.bind(tabTitles.get(position), currentPage == position);
    }

    @Override
    public int getItemCount() {
      return tabTitles.size();
    }
  }

  /**
   * Works only because each page's RecyclerView has the page index as its view id; it returns null
   * if that page is not instantiated.
   */
  private RecyclerView currentTabView() {
    return (RecyclerView) viewPager.findViewById(viewPager.getCurrentItem());
  }

  private void selectTab(int position) {
    // Clamps the -1 that indexOf returns for an unknown id, so that case falls back to the first
    // page (the device tab).
    if (position < 0) {
      position = 0;
    }
    if (viewPager != null) {
      viewPager.setCurrentItem(position);
      tabRecyclerView.smoothScrollToPosition(position);
      if (position == tabIds.indexOf(-2)) {
        StatReporter.report(82521);
      }
    }
  }

  private OnItemClickListener tabItemListener = new OnItemClickListener() {
    @Override
    public void onItemClick(View v, int position) {
      selectTab(position);
    }
  };

  private OnItemClickListener musicItemListener = new OnItemClickListener() {
    @Override
    public void onItemClick(View v, int position) {
      int id = v.getId();
      switch (id) {
        // Clicking a row moves the selection. The old row is cleared and redrawn in the page it
        // belonged to, then the new row is marked, recorded and prepared; playback follows when
        // message 2 arrives.
        case R.id.holder_music_item_root: {
          // 重复点击同一个，不需要处理
          if (selectedMusicIndex == position && viewPager.getCurrentItem() == selectedTab) {
            return;
          }
          StatReporter.report(82312);
          if (tabIds.get(selectedTab) != null) {
            ArrayList<MusicItem> list = musicLists.get(tabIds.get(selectedTab));
            if (list != null) {
              if (selectedMusicIndex >= 0 && selectedMusicIndex < list.size()) {
                list.get(selectedMusicIndex).selected = false;
              }
            }
          }
          RecyclerView lv = (RecyclerView) viewPager.findViewById(selectedTab);
          if (lv != null) {
            lv.getAdapter().notifyItemChanged(selectedMusicIndex);
          }
          // The new item comes from the visible page's list, which may differ from the page of the
          // old selection.
          final MusicItem item = musicLists.get(tabIds.get(viewPager.getCurrentItem())).get(position);
          item.selected = true;
          currentTabView().getAdapter().notifyItemChanged(position);
          selectedMusicIndex = position;
          selectedTab = viewPager.getCurrentItem();
          prepareMusic(item, position, selectedTab);
          StatReporter.report(82265);
        }
        break;
        case R.id.btn_moment_music_item_edit:
          StatReporter.report(82474);
          // The dialog edits the info of the selected item, including the startTime that
          // resumePlayback seeks to.
          AudioEditDialog dialog = new AudioEditDialog();
          dialog.setMusicInfo(selectedMusic.info);
          dialog.show(getSupportFragmentManager(), "dialog");
          break;
        case R.id.btn_moment_music_item_use:
          // fill return intent data, finish activity
          Intent data = new Intent();
          // The same values are returned through the result intent and broadcast on EventBus. An
          // id of -2 marks a device file.
          data.putExtra("path", selectedMusic.info.path);
          data.putExtra("id", selectedMusic.info.id);
          data.putExtra("name", selectedMusic.info.name);
          setResult(RESULT_OK, data);
          EventBus.getDefault().post(new MusicSelectedEvent(selectedMusic.info));
          if (selectedMusic.info.id == -2) {
            StatReporter.report(82524);
          }
          StatReporter.report(82475);
          releasePlayer();
          finish();
          break;
        default:
          break;
      }
    }
  };

  /**
   * Queries MediaStore on a pool thread for files flagged as music, sorted by display name. It
   * keeps only files with an MPEG mime type and at least 10000 ms of duration, then copies them
   * into musicLists[-2] and refreshes the device page on the UI thread.
   */
  private void scanLocalMusic(final Context context) {
    if (!isActivityValid() || isFinishing()) {
      return;
    }
    if (scanning) {
      return;
    }
    Logger.d(TAG, "start scan:" + SystemClock.uptimeMillis());
    scanning = true;
    ThreadPoolManager.getInstance()
        .execute(new Runnable() {
          @Override
          public void run() {
            Cursor cursor = null;
            try {
              String whereClause = MediaStore.Audio.Media.IS_MUSIC + "<>" + 0;
              cursor = context.getContentResolver()
                  .query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, null, whereClause, null, MediaStore.Audio.Media.DISPLAY_NAME);
              localMusics.clear();
              int idx = 0;
              while (cursor != null && cursor.moveToNext()) {
                String mimeType = String.valueOf(cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.MIME_TYPE)))
                    .toLowerCase();
                int duration = cursor.getInt(cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.DURATION));
                // For example, a 9000 ms MPEG clip or a 60000 ms audio/ogg file is skipped.
                if (!mimeType.contains("mpeg") || duration < 10000) {
                  continue;
                }
                String displayName = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.DISPLAY_NAME));
                String path = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.DATA));
                if (TextUtils.isEmpty(displayName) || TextUtils.isEmpty(path)) {
                  continue;
                }
                MusicInfo musicInfo = new MusicInfo();
                musicInfo.name = displayName;
                musicInfo.path = path;
                musicInfo.categoryIds = new ArrayList<>();
                musicInfo.categoryIds.add(-2);
                // Every device file gets id -2 and category -2, so the caller recognizes a device
                // pick by the id and finds the exact file by its path.
                musicInfo.id = -2;
                // A checksum is computed for each device file read here, so the scan takes time
                // proportional to the total size of the files kept.
                musicInfo.checksum = FileChecksum.compute(new File(path));
                MusicItem item = new MusicItem();
                item.info = musicInfo;
                // Only when the caller's choice was a device file: the device page becomes
                // selected, and the file whose path equals musicPath becomes the selected row. idx
                // counts kept files only, so it matches that file's row in the device list.
                if (musicId == -2) {
                  selectedTab = tabIds.indexOf(-2);
                  if (TextUtils.equals(item.info.path, musicPath)) {
                    selectedMusicIndex = idx;
                    item.selected = true;
                    item.info.startTime = startTime;
                    selectedMusic = item;
                    if (viewPager != null) {
                      // Tab switching and adapter updates must run on the UI thread, so they are
                      // posted from this pool thread.
                      viewPager.post(new Runnable() {
                        public void run() {
                          selectTab(selectedTab);
                          currentPage = selectedTab;
                          tabAdapter.notifyDataSetChanged();
                        }
                      });
                    }
                    playSelected(selectedMusic);
                  }
                }
                localMusics.add(item);
                idx++;
              }
            } catch (Exception e) {
              e.printStackTrace();
            } finally {
              if (cursor != null) {
                cursor.close();
              }
            }
            // Set even when the query threw, so a later scan is allowed and the device page stops
            // showing its spinner.
            scanning = false;
            scanDone = true;
            if (localMusics == null || localMusics.isEmpty()) {
              StatReporter.report(82523);
            } else {
              StatReporter.report(82522);
            }
            Logger.d(TAG, "end scan:" + SystemClock.uptimeMillis());
            // The shared device list is refilled in place, so the list a page adapter already
            // holds sees the new contents.
            synchronized (musicLists) {
              if (musicLists.get(-2) != null) {
                musicLists.get(-2).clear();
                musicLists.get(-2)
                    .addAll(localMusics);
                final int tabIndex = tabIds.indexOf(-2);
                // Found by page index as the view id; if the device page is not instantiated,
                // instantiateItem reads the refreshed list and scanDone when it is.
                final RecyclerView view = (RecyclerView) viewPager.findViewById(tabIndex);
                if (view != null) {
                  view.post(new Runnable() {
                    @Override
                    public void run() {
                      RecyclerView.Adapter adapter = view.getAdapter();
                      if (adapter == null || !(adapter instanceof MusicListAdapter)) {
                        return;
                      }
                      final ArrayList<MusicItem> list = musicLists.get(-2);
                      ((MusicListAdapter) adapter).setData(list);
                      adapter.notifyDataSetChanged();
                      // One-shot listener: after the refreshed list lays out, it scrolls to the
                      // preselected device file. Scrolling any earlier would act on the old item
                      // count.
                      view.getViewTreeObserver()
                          .addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                            @Override
                            public void onGlobalLayout() {
                              view.getViewTreeObserver()
                                  .removeOnGlobalLayoutListener(this);
                              if (selectedTab == tabIndex && list != null && selectedMusicIndex >= 0 && selectedMusicIndex < list.size()) {
                                view.scrollToPosition(selectedMusicIndex);
                              }
                            }
                          });
                      LinearLayout emptyTip = (LinearLayout) viewPager.findViewById(R.id.music_empty_layout);
                      CustomLoadingView loadingView = (CustomLoadingView) viewPager.findViewById(R.id.music_empty_loading_view);
                      if (loadingView != null && loadingView.isLoadingVisible()) {
                        loadingView.hide();
                      }
                      if (emptyTip != null) {
                        // After the scan the spinner is hidden, and the empty tip shows only if no
                        // device files were kept.
                        if (list != null && !list.isEmpty()) {
                          emptyTip.setVisibility(View.GONE);
                        } else {
                          emptyTip.setVisibility(View.VISIBLE);
                        }
                      }
                    }
                  });
                }
              }
            }
          }
        });
  }

  /**
   * Builds each page on demand: a vertical RecyclerView over that tab's list, plus an empty tip
   * and a loading view on the device page.
   */
  private PagerAdapter pagerAdapter = new PagerAdapter() {

    // Overwritten on each instantiateItem, so it refers only to the most recently built page.
    private MusicListAdapter pageAdapter;

    @Override
    public int getCount() {
      return tabIds.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
      return view == object;
    }

    @Override
    public Object instantiateItem(final ViewGroup container, final int position) {
      final LinearLayout rootView = new LinearLayout(MomentMusicTabActivity.this);
      rootView.setOrientation(LinearLayout.VERTICAL);
      RecyclerView listView = new RecyclerView(MomentMusicTabActivity.this);
      pageAdapter = new MusicListAdapter();
      // The page index becomes the view id; currentTabView, handleMessage and the scan callback
      // rely on this to find a page's list.
      listView.setId(position);
      listView.setAdapter(pageAdapter);
      listView.setItemAnimator(null);
      final NCLinearLayoutManager layoutManager = new NCLinearLayoutManager(MomentMusicTabActivity.this);
      layoutManager.setModuleName("moment_music");
      listView.setLayoutManager(layoutManager);
      ArrayList<MusicItem> list = musicLists.get(tabIds.get(position));
      pageAdapter.setData(list);
      // Scrolls only on the page of the selection, and only when the row index is within its list.
      if (position == selectedTab && list != null && selectedMusicIndex >= 0 && selectedMusicIndex < list.size()) {
        listView.scrollToPosition(selectedMusicIndex);
      }
      pageAdapter.setOnItemClickListener(musicItemListener);
      pageAdapter.notifyDataSetChanged();
      rootView.addView(listView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
      // local
      if (position == tabIds.indexOf(-2)) {
        LinearLayout tip = new LinearLayout(MomentMusicTabActivity.this);
        tip.setOrientation(LinearLayout.VERTICAL);
        ImageView imageView = new ImageView(MomentMusicTabActivity.this);
        imageView.setImageDrawable(GalleryActionUtils.getDrawableRes(R.mipmap.no_photo_timelist));
        LinearLayout.LayoutParams emptyImgLp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        emptyImgLp.gravity = Gravity.CENTER;
        emptyImgLp.topMargin = DensityUtil.dpToPx(20.0f);
        tip.addView(imageView, emptyImgLp);
        TextView textView = new TextView(MomentMusicTabActivity.this);
        textView.setText(R.string.go_download_music);
        textView.setTextSize(20.0f);
        textView.setId(R.id.music_empty_text_view);
        LinearLayout.LayoutParams emptyTextLp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        emptyTextLp.gravity = Gravity.CENTER;
        emptyTextLp.topMargin = DensityUtil.dpToPx(10.0f);
        tip.addView(textView, emptyTextLp);
        tip.setId(R.id.music_empty_layout);
        rootView.addView(tip, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

        CustomLoadingView loadingView = new CustomLoadingView(MomentMusicTabActivity.this);
        LinearLayout.LayoutParams emptyLoadingViewLp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT);
        emptyLoadingViewLp.gravity = Gravity.CENTER;
        loadingView.setId(R.id.music_empty_loading_view);
        rootView.addView(loadingView, emptyLoadingViewLp);

        // Before the scan finishes, the spinner shows and the tip stays hidden. Afterwards the tip
        // shows only for an empty device list.
        if (!scanDone) {
          loadingView.show();
          tip.setVisibility(View.GONE);
        } else {
          if (loadingView.isLoadingVisible()) {
            loadingView.hide();
          }
          if (list == null || list.isEmpty()) {
            tip.setVisibility(View.VISIBLE);
          } else {
            tip.setVisibility(View.GONE);
          }
        }
      }
      container.addView(rootView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
      return rootView;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
      container.removeView((View) object);
    }

    // POSITION_NONE makes each notifyDataSetChanged on this adapter rebuild all pages, so new
    // lists and ids take effect.
    @Override
    public int getItemPosition(Object object) {
      return POSITION_NONE;
    }
  };
}
