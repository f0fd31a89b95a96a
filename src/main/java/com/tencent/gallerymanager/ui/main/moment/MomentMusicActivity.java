/*
 * Lets the user pick background music for a moment from a cloud-configured list, download it if
 * needed, preview it on a loop and hand the choice back. onCreate flattens CloudMusicConfig's
 * groups into one list and marks the row whose id came in through the intent. Tapping a row runs
 * prepareMusic, which either reports a local file at once or downloads on a TaskExecutor thread,
 * with downloadingIds stopping repeat downloads of the same item. Worker threads report back by
 * posting handler messages: what 3 redraws one row and what 2 carries the outcome, which
 * onHandleMessage acts on only for the row tapped last. finishWithResult then starts playback,
 * sets the activity result and posts a MusicSelectEvent, while playerLock guards the MediaPlayer,
 * which is released on back or destroy.
 */
package com.tencent.gallerymanager.ui.main.moment;

import android.app.Activity;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Message;
import androidx.recyclerview.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;

import com.tencent.gallerymanager.R;
import com.tencent.gallerymanager.cloudconfig.core.module.music.CloudMusicConfig;
import com.tencent.gallerymanager.prefs.PrefStore;
import com.tencent.gallerymanager.model.MusicInfo;
import com.tencent.gallerymanager.model.MusicListItem;
import com.tencent.gallerymanager.photobackup.core.thread.TaskExecutor;
import com.tencent.gallerymanager.photobackup.sdk.hash.FileMd5Helper;
import com.tencent.gallerymanager.analytics.report.ReportFacade;
import com.tencent.gallerymanager.stats.report.params.StatsParams;
import com.tencent.gallerymanager.ui.adapter.MusicAdapter;
import com.tencent.gallerymanager.ui.base.BaseActivity;
import com.tencent.gallerymanager.ui.components.twowayview.NCLinearLayoutManager;
import com.tencent.gallerymanager.ui.listener.OnItemClickListener;
import com.tencent.gallerymanager.ui.main.localsearch.LocalSearchEditText;
import com.tencent.gallerymanager.ui.main.moment.edit.event.MusicSelectEvent;
import com.tencent.gallerymanager.util.ListUtil;
import com.tencent.gallerymanager.util.PathUtil;
import com.tencent.gallerymanager.util.StringResUtil;
import com.tencent.gallerymanager.util.LogUtil;

import org.greenrobot.eventbus.EventBus;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

public class MomentMusicActivity extends BaseActivity implements View.OnClickListener {
    private static final String TAG = MomentMusicActivity.class.getSimpleName();
    /**
     * Written only by finishWithResult on the main thread and read by the startPlayback worker
     * when it runs.
     */
    private String musicPath;//选中音乐的路径
    private ArrayList<MusicListItem> musicList;
    private RecyclerView recyclerView;
    private MusicAdapter musicAdapter;
    private MediaPlayer mediaPlayer;
    /**
     * Id of the music chosen before, read from the KEY_100 extra; -1 when the extra is absent.
     */
    private int musicId = -1;
    /**
     * Row whose download result may start playback and set the activity result; onHandleMessage
     * ignores successes for any other row.
     */
    private int playingPosition = 0;//正在播放的音乐
    private int selectedPosition = 0;//选中的音乐，默认是第一个
    private View topBarTitle;//普通模式的title
    private View searchLayout;
    private LocalSearchEditText searchEditText;
    private View searchResultView;
    private View searchTipsView;
    /**
     * Monitor shared by startPlayback, its onPrepared callback and releasePlayer, so the player is
     * never released while a worker is setting it up.
     */
    private Object playerLock = new Object();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getIntent() != null) {
            try {
                musicId = getIntent().getIntExtra("KEY_100", -1);
            } catch (Exception e) {
                e.printStackTrace();
            }
            LogUtil.info(TAG, "mMusicId:" + musicId);
        }

        setContentView(R.layout.activity_moment_music);
        findViewById(R.id.iv_back).setOnClickListener(this);
        recyclerView = (RecyclerView) findViewById(R.id.recycler_view);

        searchEditText = (LocalSearchEditText) findViewById(R.id.lset_local_search_titile_search);
        searchLayout = findViewById(R.id.rl_search);
        searchResultView = findViewById(R.id.tv_search_result);
        searchTipsView = findViewById(R.id.tv_search_tips);
        topBarTitle = findViewById(R.id.tv_top_bar_title);
        // In search mode the list stays hidden and only the search bar shows; onSearch reveals the
        // result and tips views and reports the typed key.
        if (searchMode) {
            recyclerView.setVisibility(View.GONE);
            searchResultView.setVisibility(View.GONE);
            searchTipsView.setVisibility(View.GONE);
            topBarTitle.setVisibility(View.GONE);
            searchLayout.setVisibility(View.VISIBLE);
            searchEditText.setVisibility(View.VISIBLE);
            searchEditText.setHint(StringResUtil.getString(R.string.input_name_or_singer));
            searchEditText.setCallback(new LocalSearchEditText.SearchCallback() {
                @Override
                public void onEditingChanged(boolean b) {
                    searchResultView.setVisibility(View.GONE);
                    searchTipsView.setVisibility(View.GONE);
                }

                @Override
                public void onSearch(String key) {
                    searchResultView.setVisibility(View.VISIBLE);
                    searchTipsView.setVisibility(View.VISIBLE);

                    ReportFacade.reportEvent(82405);
                    ReportFacade.reportEventWithData(80154, StatsParams.build(30, 1, key));
                }

                @Override
                public void onClear() {

                }
            });
        } else {
            recyclerView.setVisibility(View.VISIBLE);
            topBarTitle.setVisibility(View.VISIBLE);
            searchLayout.setVisibility(View.GONE);
            searchEditText.setVisibility(View.GONE);
            // loadMusicList must run before the loop below, which reads musicList.
            loadMusicList();
            musicAdapter = new MusicAdapter();
            musicAdapter.setOnItemClickListener(itemClickListener);
            recyclerView.setAdapter(musicAdapter);
            recyclerView.setItemAnimator(null);
            NCLinearLayoutManager manager = new NCLinearLayoutManager(MomentMusicActivity.this);
            manager.setModuleName("moment_music");
            recyclerView.setLayoutManager(manager);
            // Sets every row's selected flag again from musicId, replacing the flags loadMusicList
            // set from preferences. For ids [3, 7, 9] and musicId 7, only row 1 is selected and
            // selectedPosition becomes 1; with no match no row is selected and selectedPosition
            // stays 0.
            for (int pos = 0; pos < musicList.size(); pos++) {
                MusicListItem musicListItem = musicList.get(pos);
                boolean select = (musicListItem.info.id == musicId);
                LogUtil.info(TAG, "select:" + select);
                if (select) {
                    selectedPosition = pos;
                }
                musicListItem.selected = select;
            }
            musicAdapter.setMusicList(musicList);
            musicAdapter.refreshAll();
        }
    }

    /**
     * Flattens the id-to-list map into musicList in the map's key iteration order, then marks the
     * items whose id equals the value stored in PrefStore under that group's key. An empty or null
     * map leaves musicList empty.
     */
    private void loadMusicList() {
        musicList = new ArrayList<>();
        HashMap<Integer, ArrayList<MusicListItem>> hashMap = CloudMusicConfig.getInstance().getMusicMap();
        if (hashMap != null && hashMap.size() >= 1) {
            Set<Integer> set = hashMap.keySet();
            for (Integer integer : set) {
                int lastType = PrefStore.getInstance().getInt("M_M_I_O_T" + integer, -1);
                ArrayList<MusicListItem> musicListItems = hashMap.get(integer);
                if (!ListUtil.isEmpty(musicListItems)) {
                    musicList.addAll(musicListItems);
                    for (MusicListItem item : musicListItems) {
                        if (item.info.id == lastType) {
                            item.selected = true;
                        }
                    }
                }
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                ReportFacade.reportEvent(82313);
                releasePlayer();
                finish();
                break;
            default:
                break;
        }
    }

    /**
     * super runs first, so the activity is already finishing when the player is released.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        ReportFacade.reportEvent(82313);
        releasePlayer();
    }

    /**
     * Clears the flag on selectedPosition, selects the tapped row and starts preparing it. If the
     * tap moves away from playingPosition, that row is cleared too and playingPosition moves. For
     * example, with playingPosition 0 and a tap on row 2, row 0 is cleared and playingPosition
     * becomes 2. A local item's result is only queued by prepareMusic, so onHandleMessage checks
     * it against the updated playingPosition.
     */
    private OnItemClickListener itemClickListener = new OnItemClickListener() {
        @Override
        public void onItemClick(View v, int position) {
            ReportFacade.reportEvent(82312);
            musicList.get(selectedPosition).selected = false;
            musicAdapter.refreshItem(selectedPosition);
            MusicListItem item = musicList.get(position);
            item.selected = true;
            musicAdapter.refreshItem(position);
            prepareMusic(item, position);
            if (playingPosition != position) {
                musicList.get(playingPosition).selected = false;
                musicAdapter.refreshItem(playingPosition);
                //跟随点击切换播放音乐
                playingPosition = position;
                ReportFacade.reportEvent(82265);
            }
        }
    };

    /**
     * Hash codes of items whose download is in progress; read and written only through the
     * synchronized markDownloading and removeDownloading.
     */
    private HashSet<Integer> downloadingIds = new HashSet<>();

    /**
     * Local items are reported ready at once. Remote items need an md5 and a nonzero hashCode, and
     * markDownloading ensures only one worker runs per item. A second tap on an item already
     * downloading just redraws its row as downloading.
     */
    private void prepareMusic(final MusicListItem item, final int position) {
        if (item == null || item.info == null) {
            return;
        }
        if (item.info.isLocal()) {
            sendDownloadResult(position, 1, item);
        } else {
            if (TextUtils.isEmpty(item.info.md5) || item.hashCode() == 0) {
                return;
            }
            if (markDownloading(item.hashCode())) {
                LogUtil.info(TAG, "carlos:exist:" + item.info.name);
                item.downloading = true;
                musicAdapter.refreshItem(position);
            } else {
                LogUtil.info(TAG, "carlos:download:" + item.info.name);
                TaskExecutor.getInstance().execute(new Runnable() {
                    @Override
                    public void run() {
                        String saveFile;
                        File file = null;
                        // With no localPath, file stays null, so the item is always fetched from
                        // its url.
                        if (TextUtils.isEmpty(item.info.localPath)) {
                        } else {
                            file = new File(item.info.localPath);
                        }

                        // A cached file is reused only when its MD5 matches the configured md5,
                        // compared ignoring case.
                        if (file != null && file.exists() && item.info.md5.equalsIgnoreCase(FileMd5Helper.getFileMd5(file))) {
                            sendDownloadResult(position, 1, item);
                        } else {
                            if (TextUtils.isEmpty(item.info.url)) {
                                sendDownloadResult(position, 0, item);
                            } else {
                                // The default destination is the app root path plus "music/" and
                                // the item's fileName, for example <root>music/a.mp3 when
                                // localPath is empty. onHandleMessage derives the same path.
                                saveFile = TextUtils.isEmpty(item.info.localPath) ? PathUtil.getAppRootPath() + "music" + File.separator + item.info.fileName : item.info.localPath;
                                // A file that exists but failed the MD5 check is deleted before
                                // downloading again.
                                if (file != null && file.exists()) {
                                    file.delete();
                                }
                                item.downloading = true;
                                item.failed = false;
                                // Tells the main thread to redraw this row in its downloading
                                // state before the blocking download starts.
                                Message message = handler.obtainMessage();
                                message.what = 3;
                                message.arg1 = position;
                                handler.sendMessage(message);
                                // Blocks this worker thread until the download ends; anything
                                // other than OK is reported as a failure.
                                StringResUtil.DownloadResult dr = StringResUtil.download(item.info.url, saveFile);
                                item.downloading = false;
                                item.failed = !(dr == StringResUtil.DownloadResult.OK);
                                sendDownloadResult(position, (dr != StringResUtil.DownloadResult.OK) ? 0 : 1, item);
                            }
                        }
                        LogUtil.info(TAG, "carlos:end:" + item.info.name);
                        // Runs on every path through the worker, so a failed or skipped item can
                        // be downloaded again on a later tap.
                        removeDownloading(item.hashCode());
                    }
                });
            }

        }
    }

    // result: 1 = ready to play, 0 = failed
    private void sendDownloadResult(final int position, final int result, final MusicListItem item) {
        // No message is posted once the activity is finishing or no longer alive.
        if (isAlive() && !isFinishing()) {
            Message message = handler.obtainMessage();
            message.what = 2;
            message.arg1 = position;
            message.arg2 = result;
            message.obj = item;
            handler.sendMessage(message);
        }
    }

    @Override
    public void onHandleMessage(Message msg) {
        switch (msg.what) {
            // Only a success for the row tapped last picks the music; results for rows tapped
            // earlier just redraw the list, with each row's flags showing its state.
            case 2:
                int position = msg.arg1;
                if (msg.arg2 == 1 && playingPosition == position) {
                    MusicListItem item = (MusicListItem) msg.obj;
                    if (item.info.isLocal()) {
                        finishWithResult(item.info.localPath, item.info);
                    } else {
                        // Rebuilds the same path the download used: localPath when set, otherwise
                        // the default music folder plus fileName.
                        finishWithResult(TextUtils.isEmpty(item.info.localPath) ? PathUtil.getAppRootPath() + "music" + File.separator + item.info.fileName : item.info.localPath, item.info);
                    }
                }
                musicAdapter.refreshAll();
                break;
            // Row redraw queued by the download worker before it starts fetching.
            case 3:
                musicAdapter.refreshItem(msg.arg1);
                break;
            default:
                break;
        }
    }

    /**
     * Runs on a TaskExecutor thread and reads musicPath when it runs. Under playerLock it returns
     * if the activity is finishing, otherwise it resets the existing player or creates one, then
     * sets the file to loop and prepares it synchronously. An IOException from an unreadable path
     * is only printed, and no sound plays.
     */
    private void startPlayback() {
        TaskExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                String path = musicPath;
                synchronized (playerLock) {
                if (!isAlive() || isFinishing()) {
                    return;
                }
                if (mediaPlayer != null) {
                    mediaPlayer.reset();
                } else {
                    mediaPlayer = new MediaPlayer();
                }
                try {
                    mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
                    mediaPlayer.setDataSource(path);
                    mediaPlayer.setLooping(true);
                    mediaPlayer.prepare();
                    mediaPlayer.setVolume(1f, 1f);
                    mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                        @Override
                        public void onPrepared(MediaPlayer player) {
                            synchronized (playerLock) {
                                mediaPlayer.setVolume(1f, 1f);
                                mediaPlayer.seekTo(0);
                                mediaPlayer.start();
                            }
                        }
                    });
                } catch (IOException t) {
                    t.printStackTrace();
                }
                }
            }
        });
    }

    /**
     * Sets mediaPlayer to null after release so the next startPlayback builds a new player instead
     * of resetting a released one.
     */
    private void releasePlayer() {
        synchronized (playerLock) {
            try {
                if (mediaPlayer != null) {
                    mediaPlayer.release();
                    mediaPlayer = null;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        releasePlayer();
    }

    /**
     * Does not call finish: it starts the looping preview, stores path, id and name as a RESULT_OK
     * result, and posts the same three values on the EventBus. Another tap replaces both the
     * result and the preview.
     */
    private void finishWithResult(String path, MusicInfo info) {
        if (isAlive() && !isFinishing()) {
            musicPath = path;
            startPlayback();//开始试听选中音乐
            Intent intent = new Intent();
            intent.putExtra("path", path);
            intent.putExtra("id", info.id);
            intent.putExtra("name", info.name);
            setResult(RESULT_OK, intent);
            EventBus.getDefault().post(new MusicSelectEvent(path, info.id, info.name));
        }
    }

    /**
     * Synchronized because download workers call it while the main thread may call
     * markDownloading.
     */
    private synchronized void removeDownloading(Integer key) {
        if (downloadingIds.contains(key)) {
            downloadingIds.remove(key);
        }
    }

    /**
     * Atomic check-and-add: returns true when the key is already in progress, otherwise records it
     * and returns false, so the caller starts the download.
     */
    private synchronized boolean markDownloading(Integer key) {
        if (downloadingIds.contains(key)) {
            return true;
        }
        downloadingIds.add(key);
        return false;
    }

    private boolean searchMode = false;

    /**
     * Opens the picker for a result with request code 40004, passing the current music id as
     * KEY_100. Any Throwable from launching is swallowed, so a failed launch does nothing.
     */
    public static void start(Activity context, int selectedId) {
        try {
            Intent intent = new Intent(context, MomentMusicActivity.class);
            intent.putExtra("KEY_100", selectedId);
            context.startActivityForResult(intent, 40004);
        } catch (Throwable e) {

        }
    }
}
