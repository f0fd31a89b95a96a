/*
 * Drives on-device photo search: a tag list of suggestions, a typed keyword field and voice input
 * all end in doSearch, which hands the keyword to a KeywordSearcher built over every local image
 * and shows its results in an embedded timeline fragment. Search stays blocked until the searcher
 * calls onInitFinished. That call sorts the place and classification keywords, builds the hint and
 * the tag list, and sets searchReady. searchState (0 tags, 1 results, 2 voice capture) is changed
 * only through setSearchState, and the back key and the voice callbacks check it. voiceState and
 * the atomic recording flag make sure each start of the recognizer is paired with at most one
 * stop. When the timeline enters or leaves selection, onCountChanged shows or hides the editor
 * bars, which are inflated on first use.
 */
package com.tencent.gallerymanager.ui.main.localsearch;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.media.SoundPool;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.OvershootInterpolator;
import android.view.animation.Transformation;
import android.view.inputmethod.InputMethodManager;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.graphics.ColorUtils;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.RecyclerView;

import com.qq.wx.voice.recognizer.VoiceRecognizerListener;
import com.qq.wx.voice.recognizer.VoiceRecognizerResult;
import com.qq.wx.voice.recognizer.VoiceRecordState;
import com.tencent.gallerymanager.R;
import com.tencent.gallerymanager.report.BeaconReporter;
import com.tencent.gallerymanager.analytics.report.ReportFacade;
import com.tencent.gallerymanager.cloud.ImageManager;
import com.tencent.gallerymanager.search.KeywordSearcher;
import com.tencent.gallerymanager.search.SearchCodeHolder;
import com.tencent.gallerymanager.voice.VoiceRecognizerHelper;
import com.tencent.gallerymanager.permission.PermissionDialogs;
import com.tencent.gallerymanager.model.AbsImageInfo;
import com.tencent.gallerymanager.model.FileKey;
import com.tencent.gallerymanager.model.ImageInfo;
import com.tencent.gallerymanager.model.ImageInfoUtils;
import com.tencent.gallerymanager.permission.ui.CommonPermissionActivity;
import com.tencent.gallerymanager.prefs.PrefStore;
import com.tencent.gallerymanager.ui.adapter.TagAdapter;
import com.tencent.gallerymanager.ui.callback.IndexCallback;
import com.tencent.gallerymanager.ui.callback.ItemActionCallback;
import com.tencent.gallerymanager.ui.callback.ResultCallback;
import com.tencent.gallerymanager.ui.base.BaseFragmentTintBarActivity;
import com.tencent.gallerymanager.ui.export.ExportRequest;
import com.tencent.gallerymanager.ui.export.ItemViewState;
import com.tencent.gallerymanager.ui.main.account.login.AccountInfoManager;
import com.tencent.gallerymanager.ui.main.timeline.PhotoThumbTimelineFragment;
import com.tencent.gallerymanager.ui.view.BottomEditorBar;
import com.tencent.gallerymanager.ui.view.CloudButton;
import com.tencent.gallerymanager.ui.view.ElasticInterpolator;
import com.tencent.gallerymanager.ui.view.TagSearchView;
import com.tencent.gallerymanager.ui.view.TrafficLightLoading;
import com.tencent.gallerymanager.util.CollectionUtils;
import com.tencent.gallerymanager.util.GalleryActionUtils;
import com.tencent.gallerymanager.util.KeyboardVisibility;
import com.tencent.gallerymanager.util.RomChecker;
import com.tencent.gallerymanager.util.ScreenUtils;
import com.tencent.gallerymanager.util.ToastUtils;
import common.foundation.platform.app.base.context.AppContextHolder;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Set;
import java.util.concurrent.atomic.AtomicBoolean;

import org.greenrobot.eventbus.EventBus;

public class LocalSearchActivity extends BaseFragmentTintBarActivity implements View.OnClickListener,
        ResultCallback,
        IndexCallback,
        TagAdapter.OnTagSelectListener,
        KeywordSearcher.SearchCallback,
        ItemActionCallback<AbsImageInfo> {

    /**
     * Orders keyword strings by how many images their group holds, largest first, reading counts
     * from the map given to setImageGroups, which must be set before sorting. A key missing from
     * the map counts as zero images. Example: groups A with 3 images and B with 5 give
     * compare("A","B") = 5 - 3 = 2, so B sorts ahead of A.
     */
    private static class ImageCountComparator implements Comparator<String> {
        /**
         * Swapped between sorts: onInitFinished points this at the place map, sorts, then points
         * it at the classification map and sorts again with the same comparator instance.
         */
        private HashMap<String, ArrayList<ImageInfo>> imageGroups;

        public void setImageGroups(HashMap<String, ArrayList<ImageInfo>> imageGroups) {
            this.imageGroups = imageGroups;
        }

        @Override
        public int compare(String s1, String s2) {
            // Empty or null keys are pushed toward the end of the sorted list; s1 is tested first,
            // so two empty keys compare as 1.
            if (TextUtils.isEmpty(s1)) {
                return 1;
            } else if (TextUtils.isEmpty(s2)) {
                return -1;
            }
            ArrayList<ImageInfo> imageInfos1 = imageGroups.get(s1);
            ArrayList<ImageInfo> imageInfos2 = imageGroups.get(s2);
            int count1 = 0, count2 = 0;
            if (imageInfos1 != null) {
                count1 = imageInfos1.size();
            }
            if (imageInfos2 != null) {
                count2 = imageInfos2.size();
            }
            // Reversed subtraction gives descending order; list sizes are non-negative ints, so
            // the difference cannot overflow.
            return count2 - count1;
        }
    }

    /**
     * Holds 0 for the tag list, 1 for results and 2 for voice capture; setSearchState is the only
     * writer, and handleBack, the voice callbacks and the delayed recognizer start all branch on
     * it.
     */
    private int searchState = 0;
    private TrafficLightLoading loadingView;
    private CloudButton cloudButton;
    private LocalSearchEditText searchEditText;
    private VoiceButton voiceButton;
    private View rootView;
    private View moreView;
    private ViewStub topEditorStub;
    private View topEditorView;
    private ViewStub bottomEditorStub;
    private BottomEditorBar bottomEditorBar;
    private View topLayout;
    private View photoContainer;
    private PhotoThumbTimelineFragment timelineFragment;
    private TagSearchView tagSearchView;
    private TextView voiceHintView;
    private TextView voiceInputView;
    private View closeEditorView;
    private View editorRightView;
    private TextView editorTitleView;
    private View voiceCloseView;
    private View voiceSessionView;
    private View contentView;
    private View tagUpMask;
    private View tagDownMask;

    /**
     * Created and loaded in initVoiceRecognizer; onDestroy releases it and sets it to null, which
     * is why each play call checks for null first.
     */
    private SoundPool soundPool;
    /**
     * Sound played at volume 0.3 when voice capture starts, when an error comes back and when a
     * final result arrives.
     */
    private int hintSoundId;

    /**
     * Built by initSearchManager over all local images with this activity as its callback, so
     * onInitFinished and onSearchResult are delivered here.
     */
    private KeywordSearcher searchManager;
    /**
     * Points at the SearchHistory list itself; buildSuggestions and refreshSuggestions both
     * reassign it before reading.
     */
    private List<String> recentSearches;
    /**
     * Place keywords sorted by descending image count in onInitFinished; updateSearchHint uses the
     * first entry as the best-covered place.
     */
    private List<String> placeKeywords;
    private List<String> classifyKeywords;
    private List<String> peopleKeywords;
    private List<String> holidayKeywords;
    private SearchHistory searchHistory;
    private ImageCountComparator sizeComparator;
    /**
     * Cached header and keyword entries for every group except recent searches, built once by
     * buildSuggestions so refreshSuggestions can rebuild only the history part after a new search.
     */
    private ArrayList<FileKey> suggestionItems;

    /**
     * 搜索触发来源： 0：标签搜索，1：关键词输入搜索，2：语音输入搜索
     */
    private int searchSource;
    private VoiceRecognizerHelper voiceHelper;
    private VoiceRecognizerListener voiceListener;

    /**
     * Set to 0 when capture begins and back to 1 on stop, error or an empty result;
     * onVoiceButtonClick uses it to decide between stopping and restarting.
     */
    private int voiceState = 1; // 0：正在录音，1：未录音
    /**
     * Bottom margin for the voice button when the keyboard is hidden, computed once in initViews
     * and reused by the keyboard listener and the margin formula in onVoiceButtonClick.
     */
    private int voiceCloseHeight;
    private int extraBottomOffset = 0;

    /**
     * Cleared for 500 ms after the voice button or ball is tapped, and handleBack ignores back
     * presses in voice state while it is false.
     */
    private boolean canListen = true;
    /**
     * Every start goes through compareAndSet(false, true) and every stop through
     * compareAndSet(true, false), so when back, close, clear, the button and the recognizer
     * callbacks all try to stop, voiceHelper.stop runs at most once per recording.
     */
    private AtomicBoolean recording = new AtomicBoolean(false);

    /**
     * Becomes true only at the end of onInitFinished; before that doSearch returns at once, so tag
     * taps and typed or spoken searches are dropped.
     */
    private boolean searchReady = false;

    /**
     * Mirrors the last keyboard state reported by KeyboardVisibility; refreshTagLayout reads it to
     * pick between a sized list and a full-height list.
     */
    private boolean keyboardShown = false;
    /**
     * Screen Y used as the lower limit for tag content while the keyboard is up; -1 means not yet
     * known, and it is computed only on the first keyboard appearance.
     */
    private int tagScrollY = -1;

    public LocalSearchActivity() {
        sizeComparator = new ImageCountComparator();
    }

    /**
     * Attached to the photo container and the timeline fragment: any touch-down hides the
     * keyboard, and returning false lets the touch still reach scrolling and selection.
     */
    private View.OnTouchListener touchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                hideKeyboard();
            }
            return false;
        }
    };

    /**
     * In results state, the first back press leaves selection mode, and only a later one returns
     * to tags. In voice state, back does nothing while canListen is false. Otherwise it stops a
     * running recording, returns to tags and resets the voice button. Any other state value is
     * ignored.
     */
    private void handleBack() {
        switch (searchState) {
            case 0: // 标签界面
                finish();
                break;
            case 1: // 结果界面
                if (timelineFragment.getAdapter().isSelectMode()) {
                    timelineFragment.setEditMode(-1, 5);
                } else {
                    setSearchState(0);
                }
                break;
            case 2: // 语音采集界面
                if (canListen) {
                    if (recording.compareAndSet(true, false)) {
                        voiceHelper.stop();
                    }
                    setSearchState(0);
                    voiceButton.resetAll();
                }
                break;
        }
    }

    /**
     * Compares the scroll offset with range = content height minus visible height. Example:
     * content 1200 and extent 800 give range 400, so at offset 399 the test 399 < 399 fails and
     * downward scrolling already counts as finished. A range of 0 means everything fits, and both
     * directions return false.
     */
    private boolean canScrollTagList(RecyclerView recyclerView, int direction) {
        int position = recyclerView.computeVerticalScrollOffset();
        int range = recyclerView.computeVerticalScrollRange() - recyclerView.computeVerticalScrollExtent();
        if (range == 0) {
            return false;
        }
        if (direction < 0) {
            return position > 0;
        } else {
            return position < range - 1;
        }
    }

    /**
     * Shows the top and bottom fade masks only where more tags are hidden in that direction, and
     * hides both while the tag view animates. Runs on every scroll and 400 ms after state or
     * layout changes, once the list has settled.
     */
    private void updateTagMasks() {
        tagSearchView.requestLayout();
        if (tagSearchView.isAnimating()) {
            tagUpMask.setVisibility(View.GONE);
            tagDownMask.setVisibility(View.GONE);
            return;
        }
        if (canScrollTagList(tagSearchView, -1)) {
            tagUpMask.setVisibility(View.VISIBLE);
        } else {
            tagUpMask.setVisibility(View.GONE);
        }
        if (canScrollTagList(tagSearchView, 1)) {
            tagDownMask.setVisibility(View.VISIBLE);
        } else {
            tagDownMask.setVisibility(View.GONE);
        }
    }

    private void hideKeyboard() {
        // Uses the search field's window token, so it works whichever view currently has focus in
        // that window.
        InputMethodManager imm = (InputMethodManager) getApplicationContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(searchEditText.getEditText().getWindowToken(), 0);
    }


    /**
     * Builds a hint of the form search“<date><place><suffix>”. It takes the first image of the
     * top-ranked place, falls back to the first local image with no place word, and sets an empty
     * hint when there are no images at all. It depends on placeKeywords, so it must run after
     * onInitFinished sorts them.
     */
    private void updateSearchHint() {
        if (searchManager == null) {
            return;
        }
        final StringBuilder builder = new StringBuilder();
        String searchWord = "";
        Calendar now = Calendar.getInstance();
        ImageInfo samplePic = null;
        HashMap<String, ArrayList<ImageInfo>> placeMap = searchManager.getCityImages();
        if (placeMap != null && placeMap.size() > 0) {
            searchWord = placeKeywords.get(0);
            ArrayList<ImageInfo> imageInfos = placeMap.get(searchWord);
            if (!CollectionUtils.isCollectionEmpty(imageInfos)) {
                samplePic = imageInfos.get(0);
            }
        }

        if (samplePic == null) {
            // Fallback path: searchWord stays empty, so the hint then holds only the date part.
            ArrayList<ImageInfo> list = ImageManager.getInstance().getLocalImages("xx_media_type_all");
            if (!CollectionUtils.isCollectionEmpty(list)) {
                samplePic = list.get(0);
            } else {
                searchEditText.setHint("");
                return;
            }
        }
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(ImageInfoUtils.getTakenDate(samplePic));
        String dateWord = "";
        // Same calendar year gives the month number plus a month suffix; Calendar.MONTH is
        // zero-based, hence the +1 (January becomes 1).
        if (now.get(Calendar.YEAR) == c.get(Calendar.YEAR)) { // 今年
            dateWord = Integer.toString(c.get(Calendar.MONTH) + 1)
                    + GalleryActionUtils.getStringRes(R.string.photo_thumb_timeline_sticker_date_month);
        } else {
            // Year difference chooses the wording: 1 gives last year, 2 gives the year before
            // last, and anything else, including a photo three years old or one dated in the
            // future (negative difference), prints the photo's year with a year suffix.
            switch (now.get(Calendar.YEAR) - c.get(Calendar.YEAR)) {
                case 1:
                    dateWord = GalleryActionUtils.getStringRes(R.string.last_year);
                    break;
                case 2:
                    dateWord = GalleryActionUtils.getStringRes(R.string.before_last_year);
                    break;
                default:
                    dateWord = Integer.toString(c.get(Calendar.YEAR))
                            + GalleryActionUtils.getStringRes(R.string.photo_thumb_timeline_sticker_date_year);
            }
        }

        builder.append(GalleryActionUtils.getStringRes(R.string.search))
                .append("“")
                .append(dateWord)
                .append(searchWord)
                .append(GalleryActionUtils.getStringRes(R.string.search_hint_suffix)).append("”");
        searchEditText.setHint(builder.toString());

        // 提示词变化时保存并发送通知
        if (!builder.toString().equals(PrefStore.getInstance().getString("L_S_H", ""))) {
            PrefStore.getInstance().putStringValue("L_S_H", builder.toString());
            EventBus.getDefault().post(new SearchCodeHolder(0));
        }
    }

    private void initSearchManager() {
        // The searcher reports back through onInitFinished; until then searchReady stays false and
        // the loading view stays up.
        searchManager = new KeywordSearcher(ImageManager.getInstance().getLocalImages("xx_media_type_all"), this);
    }

    private void setupTagView() {
        // History is loaded before buildSuggestions, which reads searchHistory.searchHistory for
        // the recent-search group.
        searchHistory = new SearchHistory();
        searchHistory.loadHistory();

        tagSearchView.setDataChangeListener(this);
        // Keys 0 to 4 are the same numbers buildSuggestions gives as fileId to its recent, people,
        // place, classification and holiday groups.
        HashMap<Integer, Integer> resourceMap = new HashMap<>(5);
        resourceMap.put(0, R.mipmap.ic_tri_lite_yellow);
        resourceMap.put(2, R.mipmap.ic_tri_lite_red);
        resourceMap.put(1, R.mipmap.ic_tri_lite_blue);
        resourceMap.put(3, R.mipmap.ic_tri_lite_green);
        resourceMap.put(4, R.mipmap.ic_tri_lite_yellow);
        tagSearchView.setResourceMap(resourceMap);
        tagSearchView.setOneClick(true);

        buildSuggestions();
        refreshTagLayout();
    }

    private void initViews() {
        // Must run before setSearchState in onCreate, because that method touches almost every
        // view found here.
        setContentView(R.layout.activity_local_search);

        findViewById(R.id.iv_local_search_back).setOnClickListener(this);
        searchEditText = (LocalSearchEditText) findViewById(R.id.lset_local_search_titile_search);
        voiceButton = (VoiceButton) findViewById(R.id.vb_voice_button);
        voiceButton.setText(GalleryActionUtils.getStringRes(R.string.tell_me_pic_u_r_looking_4));
        voiceSessionView = findViewById(R.id.rl_voice_session);
        rootView = findViewById(R.id.rl_root);
        moreView = findViewById(R.id.iv_more);
        cloudButton = (CloudButton) findViewById(R.id.btn_frame_cloud);

        loadingView = (TrafficLightLoading) findViewById(R.id.tll_local_search);
        // Visible from the start so the user sees progress until onInitFinished, or a search
        // result, hides it.
        loadingView.setVisibility(View.VISIBLE);

        topEditorStub = (ViewStub) findViewById(R.id.vs_include_top_editor_bar);
        bottomEditorStub = (ViewStub) findViewById(R.id.vs_bottom_editor_bar);
        topLayout = findViewById(R.id.rl_top_layout);
        photoContainer = findViewById(R.id.fl_photo);
        voiceCloseView = findViewById(R.id.iv_voice_close);
        contentView = findViewById(R.id.rl_content);
        tagUpMask = findViewById(R.id.iv_tag_up_mask);
        tagDownMask = findViewById(R.id.iv_tag_down_mask);
        tagUpMask.setVisibility(View.GONE);
        tagDownMask.setVisibility(View.GONE);

        voiceHintView = (TextView) findViewById(R.id.tv_voice_hint);
        voiceInputView = (TextView) findViewById(R.id.tv_voice_input);

        tagSearchView = (TagSearchView) findViewById(R.id.rv_tag_local_search);
        // Refreshes the fade masks as the tag list scrolls, since whether it can scroll further
        // changes with every offset.
        tagSearchView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                updateTagMasks();
            }
        });

        cloudButton.setNeedHide(true);
        voiceButton.restoreText(true);
        photoContainer.setOnTouchListener(touchListener);

        // Half the close area plus the button's bottom margin minus half the button's height.
        // Example: a 120 px close area, 40 px margin and 80 px button give 60 + 40 - 40 = 60 px,
        // and extraBottomOffset (0 here) is added on top.
        RelativeLayout.LayoutParams p = (RelativeLayout.LayoutParams) voiceButton.getLayoutParams();
        // 关闭区高度/2 + 按钮margin - 按钮高度/2
        voiceCloseHeight = GalleryActionUtils.getDimensionPixelSizeSafe(R.dimen.voice_close_height) / 2 +
                GalleryActionUtils.getDimensionPixelSizeSafe(R.dimen.voice_button_margin_bottom) -
                GalleryActionUtils.getDimensionPixelSizeSafe(R.dimen.voice_button_height) / 2;
        p.setMargins(0, 0, 0, voiceCloseHeight + extraBottomOffset);
        voiceButton.setLayoutParams(p);
        voiceButton.requestLayout();
        voiceButton.setOnClickListener(this);

        searchEditText.setOnClickListener(this);
        searchEditText.setHint("");
        // Typed searches set searchSource to 1 before doSearch, so onSearchResult reports them
        // correctly. Clearing the field while the keyboard is up also stops any running recording
        // before returning to the tag list.
        searchEditText.setCallback(new LocalSearchEditText.SearchCallback() {
            @Override
            public void onTagClosed() {
                setSearchState(0);
            }

            @Override
            public void onSearch(String keyword) {
                searchEditText.getEditText().setEnabled(true);
                searchSource = 1;
                doSearch(keyword);
                ReportFacade.addItem(81743);
            }

            @Override
            public void onClearClicked(boolean isKeyboardShown) {
                if (isKeyboardShown) {
                    if (recording.compareAndSet(true, false)) {
                        voiceHelper.stop();
                    }
                }
                setSearchState(0);
            }
        });

        voiceCloseView.setOnClickListener(this);

        // The fragment is committed allowing state loss and kept in a field, because doSearch,
        // handleBack and onCountChanged call its adapter directly.
        FragmentTransaction trans = getSupportFragmentManager().beginTransaction();
        timelineFragment = new PhotoThumbTimelineFragment();
        trans.add(R.id.fl_photo, timelineFragment);
        trans.commitAllowingStateLoss();
        timelineFragment.setTouchListener(touchListener);

        // Places the voice button by absolute Y. With the keyboard up, the button centre sits just
        // above the keyboard. With the keyboard down, it returns to the bottom position set by
        // voiceCloseHeight. Both cases add the navigation bar height when the bar is tinted and
        // lift the button on devices with a smart bar. The tag list is then laid out again.
        KeyboardVisibility.observeKeyboard(this, new KeyboardVisibility.KeyboardListener() {
            @Override
            public void onKeyboardChanged(int keyboardHeight, boolean visible) {
                if (voiceButton == null) {
                    return;
                }
                RelativeLayout.LayoutParams p = (RelativeLayout.LayoutParams) voiceButton.getLayoutParams();

                keyboardShown = visible;
                int buttonY;
                if (visible) {
                    // Hidden while the keyboard slides in and shown again 400 ms later, but only
                    // in tag state, because results and voice states manage the button themselves.
                    voiceButton.setVisibility(View.INVISIBLE);
                    // Example: a 2000 px screen with an 800 px keyboard gives keyboardTop 1200;
                    // with an 80 px button and 40 px text area, buttonY = 1200 - 40 - 20 = 1140.
                    int keyboardTop = ScreenUtils.getScreenHeight(LocalSearchActivity.this) - keyboardHeight;
                    buttonY = keyboardTop -
                            GalleryActionUtils.getDimensionPixelSizeSafe(R.dimen.voice_button_height) / 2 -
                            GalleryActionUtils.getDimensionPixelSizeSafe(R.dimen.voice_button_text_height) / 2;
                    // Below API 23 the status bar height is added to the computed Y.
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                        buttonY += getTintManager().getConfig().getStatusBarHeight();
                    }
                    if (tintManager.isNavBarTintEnabled()) {
                        buttonY += tintManager.getConfig().getNavigationBarHeight();
                    }
                    if (RomChecker.hasSmartBar()) {
                        buttonY -= GalleryActionUtils.getDimensionPixelSizeSafe(R.dimen.voice_button_height) / 2 +
                                GalleryActionUtils.getDimensionPixelSizeSafe(R.dimen.voice_button_text_height) / 2;
                    }
                    // Fixed on the first keyboard show: buttonY plus half the button height, minus
                    // half the text height, minus 15 dp. Example: 1140 + 40 - 20 - 45 (15 dp at
                    // density 3) = 1115.
                    if (tagScrollY == -1) {
                        tagScrollY = buttonY +
                                GalleryActionUtils.getDimensionPixelSizeSafe(R.dimen.voice_button_height) / 2 -
                                GalleryActionUtils.getDimensionPixelSizeSafe(R.dimen.voice_button_text_height) / 2 -
                                GalleryActionUtils.dpToPxNoActivity(15);
                    }
                    if (searchState == 0) {
                        voiceButton.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                voiceButton.setVisibility(View.VISIBLE);
                            }
                        }, 400);
                    }
                } else {
                    // Keyboard hidden: button top = screen height minus its bottom margin
                    // (voiceCloseHeight plus extraBottomOffset) minus its height, matching the
                    // margin set in initViews.
                    int windowHeight = ScreenUtils.getScreenHeight(AppContextHolder.context);
                    buttonY = windowHeight - voiceCloseHeight -
                            GalleryActionUtils.getDimensionPixelSizeSafe(R.dimen.voice_button_height) -
                            extraBottomOffset;
                    if (tintManager.isNavBarTintEnabled()) {
                        buttonY += tintManager.getConfig().getNavigationBarHeight();
                    }
                    if (RomChecker.hasSmartBar()) {
                        buttonY -= GalleryActionUtils.getDimensionPixelSizeSafe(R.dimen.voice_button_height) / 2 +
                                GalleryActionUtils.getDimensionPixelSizeSafe(R.dimen.voice_button_text_height) / 2;
                    }
                }
                voiceButton.setY(buttonY);
                refreshTagLayout();
            }
        });
    }

    private void initVoiceRecognizer() {
        // The hint sound is loaded once here and played by both the listener callbacks and
        // onVoiceButtonClick.
        soundPool = GalleryActionUtils.createSoundPool(1);
        hintSoundId = soundPool.load(this, R.raw.voice_hint, 1);

        voiceListener = new VoiceRecognizerListener() {
            @Override
            public void onVolumeChanged(int i) {

            }

            @Override
            public void onGetError(int errorCode) {
                String logText = "robin:VoiceRecog:" + errorCode;
                recording.compareAndSet(true, false);
                if (searchState != 2) {
                    return;
                }
                BeaconReporter.reportVoiceSearch(1, errorCode);
                if (soundPool != null) {
                    soundPool.play(hintSoundId, 0.3f, 0.3f, 0, 0, 1);
                }
                voiceButton.showMic(true);
                voiceState = 1;
                switch (errorCode) {
                    case -303:
                    case -302:
                    case -301:
                        break;
                    default:
                        ToastUtils.showCustomToast(voiceHelper.getErrorMessage(errorCode), Toast.LENGTH_SHORT);
                }
            }

            @Override
            public void onGetVoicePackage(byte[] bytes, String s) {

            }

            @Override
            public void onGetResult(VoiceRecognizerResult voiceRecognizerResult) {
                recording.compareAndSet(true, false);
                String logText = "robin:VoiceRecog" +
                        ("\nisAllEnd:" + voiceRecognizerResult.isAllEnd +
                                "\nisEnd:" + voiceRecognizerResult.isEnd +
                                "\ntype:" + voiceRecognizerResult.type +
                                "\ntext:" + voiceRecognizerResult.text);

                final String resultText = voiceRecognizerResult.text;
                if (searchState != 2) {
                    return;
                }
                if (!voiceRecognizerResult.isAllEnd) {
                    return;
                }
                BeaconReporter.reportVoiceSearch(1, 0);
                // Empty text keeps the user in voice state with the mic shown, ready to try again.
                if (TextUtils.isEmpty(resultText)) {
                    ToastUtils.showCustomToast(GalleryActionUtils.getStringRes(R.string.hear_nothing_please_tell_me), Toast.LENGTH_SHORT);
                    voiceState = 1;
                    voiceButton.showMic(true);
                    return;
                }
                showVoiceResult(resultText);
                // The recognized text is animated first, and the search starts 1000 ms later.
                // searchSource is set to 2 before doSearch so the result report matches voice
                // input. onDestroy removes this runnable along with the handler's other callbacks.
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        searchEditText.setEditText(resultText);
                        searchEditText.getEditText().setSelection(resultText.length());
                        searchSource = 2;
                        doSearch(resultText);
                        voiceButton.restoreText(true);
                        ReportFacade.addItem(81745);
                    }
                }, 1000);
                if (soundPool != null) {
                    soundPool.play(hintSoundId, 0.3f, 0.3f, 0, 0, 1);
                }
                voiceButton.startLoading();
                ReportFacade.addItem(81747);
            }

            @Override
            public void onGetVoiceRecordState(VoiceRecordState voiceRecordState) {
                String logText = "robin:VoiceRecog:" + voiceRecordState;
            }
        };

        // The listener must exist before the helper, which is built around it; init binds the
        // helper to this activity.
        voiceHelper = new VoiceRecognizerHelper(voiceListener);

        boolean result = voiceHelper.init(this);
        String logText = "robin:VoiceRecoHelper.init:" + result;

        // On API 23 and above a toast is shown when the system says a rationale for recording
        // audio should be shown, meaning the user has refused before; the permission request
        // itself happens in onClick.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (shouldShowRequestPermissionRationale(Manifest.permission.RECORD_AUDIO)) {
                ToastUtils.showCustomToast("no record permisson", Toast.LENGTH_SHORT);
            }
        }
    }

    private void doSearch(String keyword) {
        // Tag, typed and voice paths all pass through here, so searches before initialization are
        // dropped in one place. Callers set searchSource first, and the searcher receives it with
        // the keyword.
        if (!searchReady) {
            return;
        }
        // Results state is entered even for an empty keyword; only non-empty keywords clear the
        // old results, join the history and are sent to the searcher.
        setSearchState(1);
        if (!TextUtils.isEmpty(keyword)) {
            timelineFragment.getAdapter().getDataList().clear();
            timelineFragment.getAdapter().notifyDataSetChanged();

            searchHistory.addHistory(keyword);
            // The history now holds the new keyword, so the tag list is rebuilt to show it under
            // recent searches.
            refreshSuggestions();
            searchManager.submitSearch(keyword, searchSource);
            loadingView.setVisibility(View.VISIBLE);
            hideKeyboard();
        }
    }

    public static void start(Activity activity) {
        // Opens with no transition animation; finish likewise closes with none. Any failure to
        // start is printed and swallowed, so callers never see an exception.
        try {
            Intent intent = new Intent();
            intent.setClass(activity, LocalSearchActivity.class);
            activity.startActivity(intent);
            activity.overridePendingTransition(0, 0);
        } catch (Throwable t) {
            t.printStackTrace();
        }
    }

    private void onBottomMenuClick(View menuView) {
        // All editor-bar actions are forwarded to the timeline fragment, which acts on the current
        // selection.
        timelineFragment.onViewBound(menuView);
    }

    private void toggleBottomEditorBar(boolean toShow, boolean showBackup) {
        // The ViewStub is inflated on the first show and the bar kept in the field. Later shows
        // only call showBar when the bar is not already visible, and hiding is skipped if it was
        // never inflated or is already hidden.
        if (toShow) {
            if (bottomEditorBar == null) {
                bottomEditorBar = (BottomEditorBar) bottomEditorStub.inflate();
                bottomEditorBar.setOnClickListener(this);
                bottomEditorBar.setOnMenuItemClickListener(this);
                bottomEditorBar.updateItemAt(10030, 130);
            }
            if (bottomEditorBar.getVisibility() != View.VISIBLE) {
                bottomEditorBar.showBar(showBackup);
            }
        } else {
            if (bottomEditorBar != null && bottomEditorBar.getVisibility() == View.VISIBLE) {
                bottomEditorBar.hideBar();
            }
        }
    }

    /**
     * With the keyboard up, a tag list longer than six lines is fixed to its content height. Once
     * tagScrollY is known, the part of the content that falls below that line becomes footer
     * height, so the user can scroll it above the keyboard. With the keyboard hidden, the list
     * returns to full height. The masks are updated 400 ms later.
     */
    private void refreshTagLayout() {
        if (keyboardShown) {
            if (tagSearchView.getLineCount() > 6) {
                tagSearchView.getLayoutParams().height = tagSearchView.measureContentHeight(false);
            }
            final int[] location = new int[2];
            if (tagScrollY != -1) {
                tagSearchView.getLocationOnScreen(location);
                int top = location[1];
                // Example: list top 300 px, content 1000 px, tagScrollY 1115 gives y = 185 and a
                // 185 px footer. Content of 850 px gives y = 35, which is under 100, so the footer
                // becomes 35 plus 30 dp.
                final int y = top + tagSearchView.measureContentHeight(false)
                        - tagScrollY;
                String locationLog = "robin:setTagScroll:location[1]:" + location[1];
                String tagYLog = "robin:setTagScroll:tagY:" + y;
                if (y > 0) {
                    tagSearchView.setFooterHeight(y < 100 ? y + GalleryActionUtils.dpToPxNoActivity(30) : y);
                    tagSearchView.getAdapter().notifyDataSetChanged();
                }
            }
        } else {
            tagSearchView.getLayoutParams().height = RelativeLayout.LayoutParams.MATCH_PARENT;
        }
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                updateTagMasks();
            }
        }, 400);
    }

    private void toggleTopEditorBar(boolean toShow) {
        // Inflated once on first show, which also finds the title, close and right views and wires
        // their clicks. onTextResult and onCountChanged use those fields, so they need a prior
        // show.
        if (toShow) {
            if (topEditorView == null) {
                topEditorView = topEditorStub.inflate();
                editorTitleView = (TextView) topEditorView.findViewById(R.id.tv_editor_title);
                closeEditorView = topEditorView.findViewById(R.id.iv_close_editor);
                editorRightView = topEditorView.findViewById(R.id.tv_editor_right);

                closeEditorView.setOnClickListener(this);
                editorRightView.setOnClickListener(this);
            }
            if (topEditorView.getVisibility() != View.VISIBLE) {
                topEditorView.setVisibility(View.VISIBLE);
            }
        } else {
            if (topEditorView != null && topEditorView.getVisibility() == View.VISIBLE) {
                // Hidden with INVISIBLE rather than GONE, so the view keeps its layout space.
                topEditorView.setVisibility(View.INVISIBLE);
            }
        }
    }

    /**
     * idle:0, 搜索中:1, 语音采集界面:2
     */
    private void setSearchState(int state) {
        // The field is written before the views change, so voice callbacks and delayed runnables
        // that fire later see the new state.
        searchState = state;
        switch (state) {
            // Returning to tags hides any loading spinner and the results. The masks are updated
            // after 400 ms, once the tag list is visible again.
            case 0:
                if (loadingView != null) {
                    loadingView.setVisibility(View.GONE);
                }
                photoContainer.setVisibility(View.GONE);
                searchEditText.setRightKeyboardShow(false);
                searchEditText.getEditText().setEnabled(true);
                tagSearchView.setVisibility(View.VISIBLE);
                voiceSessionView.setVisibility(View.GONE);
                voiceButton.setVisibility(View.VISIBLE);
                voiceCloseView.setVisibility(View.GONE);

                voiceButton.restoreText(false);

                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        updateTagMasks();
                    }
                }, 400);
                break;
            case 1:
                photoContainer.setVisibility(View.VISIBLE);
                searchEditText.setRightKeyboardShow(false);
                searchEditText.getEditText().setEnabled(true);
                tagSearchView.setVisibility(View.GONE);
                voiceSessionView.setVisibility(View.GONE);
                voiceButton.setVisibility(View.GONE);
                voiceCloseView.setVisibility(View.GONE);
                break;
            // Voice capture disables typing and hides tags and results. voiceState becomes 0 here,
            // which the delayed recognizer start in onVoiceButtonClick checks.
            case 2:
                photoContainer.setVisibility(View.GONE);
                searchEditText.getEditText().setEnabled(false);
                searchEditText.setRightKeyboardShow(true);
                tagSearchView.setVisibility(View.GONE);
                voiceSessionView.setVisibility(View.VISIBLE);
                voiceButton.setVisibility(View.VISIBLE);

                showVoiceHint(GalleryActionUtils.getStringRes(R.string.tell_me_pic_u_r_looking_4));

                voiceState = 0;
                break;
        }
    }

    private void showVoiceHint(String content) {
        // The hint is animated in black and the recognized text in white, both through
        // animateHintText.
        animateHintText(voiceHintView, Color.BLACK, content);
    }

    private void showVoiceResult(String content) {
        animateHintText(voiceInputView, Color.WHITE, content);
    }

    /**
     * Before the first build it falls back to buildSuggestions. Afterwards it rebuilds only the
     * recent-search header and its entries and then appends the cached suggestionItems. Unlike
     * buildSuggestions, it adds every history entry here, not just the first four.
     */
    private void refreshSuggestions() {
        if (suggestionItems == null) {
            buildSuggestions();
        } else {
            recentSearches = searchHistory.searchHistory;
            ArrayList<FileKey> items = new ArrayList<>();
            if (!CollectionUtils.isCollectionEmpty(recentSearches)) {
                FileKey key = new FileKey();
                key.filePath = GalleryActionUtils.getStringRes(R.string.recent_search);
                key.fileId = 0;
                key.sourceType = 1;
                items.add(key);

                for (String history : recentSearches) {
                    FileKey item = new FileKey();
                    item.thumbPath = history;
                    item.visible = true;
                    item.fileId = 0;
                    item.sourceType = 2;
                    items.add(item);
                }
            }
            items.addAll(suggestionItems);

            tagSearchView.setData(items);
        }
    }

    /**
     * 构建标签组
     */
    private void buildSuggestions() {
        // Each group gets a header item (sourceType 1, label in filePath, group number in fileId)
        // and then up to four keyword items (sourceType 2, keyword in thumbPath, same fileId).
        // Example: six places give one header and four place tags. Recent searches go only into
        // items; the other groups also fill suggestionItems for reuse.
        recentSearches = searchHistory.searchHistory;
        ArrayList<FileKey> items = new ArrayList<>();
        suggestionItems = new ArrayList<>();
        int count;
        if (!CollectionUtils.isCollectionEmpty(recentSearches)) {
            FileKey key = new FileKey();
            key.filePath = GalleryActionUtils.getStringRes(R.string.recent_search);
            key.fileId = 0;
            key.sourceType = 1;
            items.add(key);

            count = 0;
            for (String history : recentSearches) {
                FileKey item = new FileKey();
                item.thumbPath = history;
                item.visible = true;
                item.fileId = 0;
                item.sourceType = 2;
                items.add(item);
                // Pre-increment stops the loop right after the fourth entry is added, so no group
                // shows more than four keywords.
                if (++count >= 4) {
                    break;
                }
            }
            ReportFacade.addItem(81738);
        }
        if (!CollectionUtils.isCollectionEmpty(peopleKeywords)) {
            FileKey file = new FileKey();
            file.filePath = GalleryActionUtils.getStringRes(R.string.people);
            file.fileId = 1;
            file.sourceType = 1;
            suggestionItems.add(file);
            count = 0;
            for (String person : peopleKeywords) {
                FileKey item = new FileKey();
                item.thumbPath = person;
                item.visible = true;
                item.sourceType = 2;
                item.fileId = 1;
                suggestionItems.add(item);
                if (++count >= 4) {
                    break;
                }
            }
            ReportFacade.addItem(81752);
        }
        if (!CollectionUtils.isCollectionEmpty(placeKeywords)) {
            FileKey file = new FileKey();
            file.filePath = GalleryActionUtils.getStringRes(R.string.place);
            file.fileId = 2;
            file.sourceType = 1;
            suggestionItems.add(file);
            count = 0;
            for (String place : placeKeywords) {
                FileKey item = new FileKey();
                item.thumbPath = place;
                item.visible = true;
                item.sourceType = 2;
                item.fileId = 2;
                suggestionItems.add(item);
                if (++count >= 4) {
                    break;
                }
            }
            ReportFacade.addItem(81740);
        }
        if (!CollectionUtils.isCollectionEmpty(classifyKeywords)) {
            FileKey file = new FileKey();
            file.sourceType = 1;
            file.filePath = GalleryActionUtils.getStringRes(R.string.str_bottom_bar_classify);
            file.fileId = 3;
            suggestionItems.add(file);
            count = 0;
            for (String classify : classifyKeywords) {
                FileKey item = new FileKey();
                item.visible = true;
                item.sourceType = 2;
                item.thumbPath = classify;
                item.fileId = 3;
                suggestionItems.add(item);
                if (++count >= 4) {
                    break;
                }
            }
            ReportFacade.addItem(81739);
        }

        if (!CollectionUtils.isCollectionEmpty(holidayKeywords)) {
            FileKey file = new FileKey();
            file.sourceType = 1;
            file.filePath = GalleryActionUtils.getStringRes(R.string.holiday);
            file.fileId = 4;
            suggestionItems.add(file);
            count = 0;
            for (String holiday : holidayKeywords) {
                FileKey item = new FileKey();
                item.visible = true;
                item.sourceType = 2;
                item.thumbPath = holiday;
                item.fileId = 4;
                suggestionItems.add(item);
                if (++count >= 4) {
                    break;
                }
            }
            ReportFacade.addItem(81741);
        }
        // Recent searches come first, then people, place, classification and holiday groups in
        // that fixed order; empty groups add nothing.
        if (suggestionItems.size() > 0) {
            items.addAll(suggestionItems);
        }
        if (!CollectionUtils.isCollectionEmpty(items)) {
            ReportFacade.addItem(81737);
        }
        tagSearchView.setData(items);
    }

    private void onVoiceButtonClick() {
        // From the tag list: play the hint, enter voice state, hide any earlier recognized text
        // and schedule capture 500 ms later. Inside voice state, a tap stops an active recording
        // (voiceState 0) or restarts capture (voiceState 1) with the same delayed start.
        if (searchState == 0) {
            if (soundPool != null) {
                soundPool.play(hintSoundId, 0.3f, 0.3f, 0, 0, 1);
            }
            setSearchState(2);
            voiceInputView.setVisibility(View.GONE);
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // 语音识别
                    if (searchState == 2 && voiceState == 0 && recording.compareAndSet(false, true)) {
                        voiceHelper.start();
                    }
                }
            }, 500);
            ReportFacade.addItem(81746);
            voiceState = 0;
            hideKeyboard();

            // The bottom margin follows (1 - t) × startMargin + voiceCloseHeight, moving from
            // startMargin + voiceCloseHeight at t = 0 to voiceCloseHeight at t = 1.
            Animation expand = new Animation() {
                RelativeLayout.LayoutParams p = (RelativeLayout.LayoutParams) voiceButton.getLayoutParams();
                int startMargin = p.bottomMargin;

                @Override
                protected void applyTransformation(float interpolatedTime, Transformation t) {
                    p.setMargins(0, 0, 0, (int) ((1 - interpolatedTime) * startMargin) + voiceCloseHeight);
                    voiceButton.setLayoutParams(p);
                }
            };
            expand.setDuration(100);
            expand.setInterpolator(new ElasticInterpolator());
            voiceButton.collapseText(100);
        } else if (voiceState == 0) {
            // Stopping goes through the same flag as every other stop path, so a recording already
            // ended by an error or result is not stopped again.
            if (recording.compareAndSet(true, false)) {
                voiceHelper.stop();
            }
            voiceButton.showMic(true);
            voiceState = 1;
        } else if (voiceState == 1) {
            voiceButton.startCircleAnimation();
            if (soundPool != null) {
                soundPool.play(hintSoundId, 0.3f, 0.3f, 0, 0, 1);
            }
            voiceState = 0;
            hideKeyboard();
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // 语音识别
                    if (searchState == 2 && voiceState == 0 && recording.compareAndSet(false, true)) {
                        voiceHelper.start();
                    }
                }
            }, 500);
            ReportFacade.addItem(81746);
        } else {
            voiceState = 1;
        }
    }

    /**
     * Sets the final text with WRAP_CONTENT so the view measures its full width, and makes the
     * text fully transparent. On the next pre-draw it removes its listener so it runs once. Over
     * 200 ms it grows the width from 0 to that measured width with the text cleared, then puts the
     * text back and fades it in over another 200 ms.
     */
    private void animateHintText(final TextView voiceTextView, final int color, final String voiceHint) {
        final int duration = 200;
        voiceTextView.getLayoutParams().width = ViewGroup.LayoutParams.WRAP_CONTENT;
        voiceTextView.setText(voiceHint); // 用于确定宽度
        voiceTextView.setVisibility(View.VISIBLE);
        voiceTextView.setTextColor(ColorUtils.setAlphaComponent(color, 0));
        voiceTextView.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {
                voiceTextView.getViewTreeObserver().removeOnPreDrawListener(this);
                Animation anim = new Animation() {
                    ViewGroup.LayoutParams p = voiceTextView.getLayoutParams();
                    // Read inside onPreDraw, after layout has measured the WRAP_CONTENT text;
                    // reading it earlier would give a stale width.
                    int startWidth = voiceTextView.getMeasuredWidth();

                    @Override
                    protected void applyTransformation(float interpolatedTime, Transformation t) {
                        // The overshoot interpolator makes t rise slightly above 1 near the end,
                        // so the width briefly exceeds startWidth before settling on it.
                        p.width = (int) (startWidth * interpolatedTime);
                        voiceTextView.requestLayout();
                    }
                };
                anim.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {
                        voiceTextView.setText("");
                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        voiceTextView.clearAnimation();
                        voiceTextView.setText(voiceHint);

                        Animation alpha = new Animation() {
                            @Override
                            protected void applyTransformation(float interpolatedTime, Transformation t) {
                                // Alpha grows linearly from 0 to 255 over the duration, keeping
                                // the colour passed in.
                                voiceTextView.setTextColor(ColorUtils.setAlphaComponent(color,
                                        (int) (interpolatedTime * 255.0f)));
                            }
                        };
                        alpha.setInterpolator(new LinearInterpolator());
                        alpha.setDuration(duration);
                        voiceTextView.startAnimation(alpha);
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {

                    }
                });
                anim.setInterpolator(new OvershootInterpolator());
                anim.setDuration(duration);
                voiceTextView.startAnimation(anim);
                // Returning true lets the current frame draw; the animations take over from the
                // next frames.
                return true;
            }
        });
    }

    @Override
    public void onResult(int count, int position, int event) {

    }

    @Override
    public void onSearchResult(ArrayList<ImageInfo> imageList) {
        if (timelineFragment != null) {
            timelineFragment.setImages(imageList);
            if (loadingView != null) {
                loadingView.setVisibility(View.GONE);
            }
            if (!CollectionUtils.isCollectionEmpty(imageList)) {
                switch (searchSource) {
                    case 0:
                        ReportFacade.addItem(81742);
                        break;
                    case 1:
                        ReportFacade.addItem(81744);
                        break;
                    case 2:
                        ReportFacade.addItem(81748);
                        break;
                }
            }
        }
    }

    @Override
    public void onPageChanged(int size) {
        cloudButton.showWithCount(size);
    }

    @Override
    public void onTextResult(String tip, int tipType) {
        // Tip type 2 updates the editor title and the bottom bar text; it assumes both editor bars
        // have already been inflated by a selection-mode change.
        if (tipType == 2) {
            editorTitleView.setText(tip);
            bottomEditorBar.updateRomText();
        }
    }

    @Override
    public boolean onItemAction(int menuId, ExportRequest exportRequest) {
        if (timelineFragment != null && timelineFragment instanceof PhotoThumbTimelineFragment) {
            return timelineFragment.onItemAction(menuId, exportRequest);
        }
        return true;
    }

    @Override
    public void finish() {
        // The call to overridePendingTransition with 0, 0 comes after super.finish, so the
        // activity closes without an exit animation, matching how start opens it.
        super.finish();
        overridePendingTransition(0, 0);
    }

    @Override
    public void onCountChanged(int count) {
        // Code 4 enters selection: show both editor bars, hide the search header, tint the bar
        // white and pass the current selection to the bottom bar. Code 5 reverses this. Codes 10
        // and 11 enable or disable all menus and require a bottom bar inflated by an earlier 4.
        switch (count) {
            case 4:
                toggleTopEditorBar(true);
                toggleBottomEditorBar(true, false);

                editorRightView.setVisibility(View.VISIBLE);
                topLayout.setVisibility(View.INVISIBLE);
                setTintDrawable(R.drawable.primary_white_gradient, true);
                bottomEditorBar.setSelectedItems(timelineFragment.getAdapter().getSelectedImageInfos());
                break;
            case 5:
                toggleTopEditorBar(false);
                toggleBottomEditorBar(false, true);

                editorRightView.setVisibility(View.INVISIBLE);
                topLayout.setVisibility(View.VISIBLE);
                updateTintColor();
                break;
            case 10:
                bottomEditorBar.enableAllMenus();
                break;
            case 11:
                bottomEditorBar.disableAllMenus();
                break;
        }
    }

    @Override
    public void onClick(View v) {
        // Editor-bar and top-editor clicks arrive here as well, because toggleTopEditorBar and
        // toggleBottomEditorBar register this activity as their click listener.
        switch (v.getId()) {
            case R.id.iv_local_search_back:
                handleBack();
                break;
            case R.id.iv_voice_close:
                // Closing voice capture stops a recording only if one is flagged as running, then
                // returns to the tag list with the button text restored.
                if (recording.compareAndSet(true, false)) {
                    voiceHelper.stop();
                }
                setSearchState(0);
                voiceButton.restoreText(true);
                break;
            case R.id.tv_voice_search:
            case R.id.iv_circle_ball:
                // Blocks back presses in voice state for 500 ms after this tap; see handleBack.
                canListen = false;
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        canListen = true;
                    }
                }, 500);

                // Voice capture starts only after the record-audio grant, through
                // onVoiceButtonClick. If the request ends without a grant, shouldFinish shows a
                // settings dialog with the same request code, 30.
                CommonPermissionActivity.requestPermission(this, 30, "请授予录音权限", "用于识别语音内容，找到想要的照片", new CommonPermissionActivity.PermissionCallback() {
                    @Override
                    public boolean shouldFinish() {
                        PermissionDialogs.showGotoSettingsDialog(LocalSearchActivity.this,
                                GalleryActionUtils.getStringRes(R.string.microphone_permission_not_granted),
                                GalleryActionUtils.fromHtmlRes(R.string.setting_microphone_permission_explanation),
                                30);
                        return true;
                    }

                    @Override
                    public void onPermissionResult(int requestCode, boolean granted) {
                        if (granted) {
                            onVoiceButtonClick();
                        }
                    }
                });
                break;
            case R.id.bottom_bar_menu_id_2:
                // Users who are not logged in send an extra report, and the click is then
                // forwarded like the other menu items.
                if (!AccountInfoManager.getInstance().isLoggedIn()) {
                    ReportFacade.addItem(80130);
                }
                onBottomMenuClick(v);
                break;
            case R.id.bottom_editor_bar_backup_layout:
            case R.id.iv_close_editor:
            case R.id.tv_editor_right:
            case R.id.bottom_bar_menu_id_3:
            case R.id.bottom_bar_menu_id_4:
            case R.id.bottom_bar_menu_id_5:
            case R.id.bottom_bar_menu_id_6:
            case R.id.bottom_bar_menu_id_7:
            case R.id.bottom_bar_menu_id_17:
                onBottomMenuClick(v);
                break;
            case R.id.bottom_bar_menu_id_11:
                // Menus 11 and 16 show or hide the inner bar, but only while the editor bar itself
                // is visible; both assume the bar was already inflated.
                if (bottomEditorBar.getVisibility() == View.VISIBLE) {
                    bottomEditorBar.setBottomBarVisible(true);
                }
                break;
            case R.id.bottom_bar_menu_id_16:
                if (bottomEditorBar.getVisibility() == View.VISIBLE) {
                    bottomEditorBar.setBottomBarVisible(false);
                }
                break;
        }
    }

    @Override
    public void onTagSelected(ArrayList<String> selectedTitles, FileKey key) {
        // Header items built by buildSuggestions carry their label in filePath rather than
        // thumbPath, so tapping one leaves the field untouched and no search starts.
        if (key == null) {
            return;
        }
        String tag = key.thumbPath;
        if (TextUtils.isEmpty(tag)) {
            return;
        }

        // The tag text is copied into the search field with the cursor at its end, so the field
        // shows what is being searched.
        searchEditText.setEditText(tag);
        searchEditText.getEditText().setSelection(tag.length());

        // searchSource is set before doSearch submits it, and onSearchResult reads searchSource
        // later.
        searchSource = 0;
        doSearch(tag);
        ReportFacade.addItem(81732);
        // fileId is the group number set in buildSuggestions, so the report identifies which group
        // the tapped tag came from.
        switch (key.fileId) {
            case 0:// 最近搜索
                ReportFacade.addItem(81733);
                break;
            case 1:// 人物
                ReportFacade.addItem(81751);
                break;
            case 2:// 地点
                ReportFacade.addItem(81735);
                break;
            case 3:// 图像识别
                ReportFacade.addItem(81734);
                break;
            case 4:// 节假日
                ReportFacade.addItem(81736);
                break;
        }
    }

    @Override
    public void onBackPressed() {
        // The system back key goes through the same state-aware handler as the on-screen back
        // button.
        handleBack();
    }

    @Override
    public void onItemState(int menuId, ItemViewState itemViewState) {
        // Item state queries go to the timeline fragment and are skipped when it is absent.
        if (timelineFragment != null && timelineFragment instanceof PhotoThumbTimelineFragment) {
            timelineFragment.onItemState(menuId, itemViewState);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initViews();
        // setSearchState(0) hides the loading view, so it is made visible again on the next line.
        // The spinner stays until onInitFinished.
        setSearchState(searchState);

        loadingView.setVisibility(View.VISIBLE);
        // The recognizer is set up before the searcher, so the voice helper exists by the time any
        // state change tries to stop it.
        initVoiceRecognizer();
        initSearchManager();
    }

    @Override
    protected void onDestroy() {
        // Releases the searcher and the recognizer, then clears all pending handler callbacks so
        // delayed recognizer starts, voice-result searches and mask updates cannot run on a
        // destroyed activity.
        if (searchManager != null) {
            searchManager.release();
        }
        if (voiceHelper != null) {
            voiceHelper.destroy();
        }
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }
        if (soundPool != null) {
            soundPool.release();
            // Nulled after release, so the null checks in the play calls skip any late play
            // request.
            soundPool = null;
        }
        super.onDestroy();
    }

    @Override
    public void onInitFinished() {
        HashMap<String, ArrayList<ImageInfo>> placeImages = searchManager.getCityImages();
        placeKeywords = new ArrayList<>(placeImages.keySet());
        sizeComparator.setImageGroups(placeImages);
        Collections.sort(placeKeywords, sizeComparator);

        HashMap<String, ArrayList<ImageInfo>> classifyImages = searchManager.getClassifyImages();
        classifyKeywords = new ArrayList<>(classifyImages.keySet());
        sizeComparator.setImageGroups(classifyImages);
        Collections.sort(classifyKeywords, sizeComparator);

        ArrayList<String> persons = searchManager.getPersonNames();
        // Both branches assign a new list, so the people and holiday fields are always non-null
        // after this; holiday order follows the iteration order of the searcher's set.
        peopleKeywords = CollectionUtils.isCollectionEmpty(persons) ? new ArrayList<String>() : new ArrayList<>(persons);
        Set<String> holidays = searchManager.getSceneKeywords();
        holidayKeywords = CollectionUtils.isCollectionEmpty(holidays) ? new ArrayList<String>() : new ArrayList<>(holidays);

        updateSearchHint();
        setupTagView();

        searchReady = true;
        // Hides the spinner shown since onCreate; from here on it appears only while a submitted
        // search is running.
        loadingView.setVisibility(View.GONE);
    }
}
