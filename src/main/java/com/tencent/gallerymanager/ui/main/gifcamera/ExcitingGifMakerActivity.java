/*
 * Runs the GIF effect editor. Frames held in BitmapCache play in ExcitingDrawManView under a
 * square mask, and the user picks an effect from tabbed horizontal lists, types and colors its
 * text, then saves the result through saveAndShare. Start-up runs onCreate first. The onUpdate
 * listener callback later hands the frames to the draw view and loads the effect map on a pool
 * thread, then posts message 2 so loadEffectTabs builds the tabs on the main thread. A tap goes
 * through onItemClick, which resets the canvas and either reuses a path the draw view already
 * holds or creates a new sticker, storing it in currentDrawPath. The text box, color buttons and
 * asynchronous bedeck callbacks all work on that shared field.
 */
package com.tencent.gallerymanager.ui.main.gifcamera;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.OvershootInterpolator;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.tabs.TabLayout;
import com.tencent.gallerymanager.R;
import com.tencent.gallerymanager.analytics.report.ReportFacade;
import com.tencent.gallerymanager.database.GifEffectDao;
import com.tencent.gallerymanager.event2.ProgressEvent;
import com.tencent.gallerymanager.meme.model.MemeIdHolder;
import com.tencent.gallerymanager.model.AbsImageInfo;
import com.tencent.gallerymanager.model.DrawItemWrapper;
import com.tencent.gallerymanager.model.ImageInfo;
import com.tencent.gallerymanager.permission.ui.CommonPermissionActivity;
import com.tencent.gallerymanager.prefs.PrefStore;
import com.tencent.gallerymanager.ui.adapter.ExcitingEffectAdapter;
import com.tencent.gallerymanager.ui.base.BaseFragmentTintBarActivity;
import com.tencent.gallerymanager.ui.callback.ViewClickCallback;
import com.tencent.gallerymanager.ui.components.twowayview.NCLinearLayoutManager;
import com.tencent.gallerymanager.ui.main.drawman.DrawStateListener;
import com.tencent.gallerymanager.ui.main.drawman.ExcitingDrawManView;
import com.tencent.gallerymanager.ui.main.drawman.ExcitingGifMakeView;
import com.tencent.gallerymanager.ui.main.drawman.base.DrawCallback;
import com.tencent.gallerymanager.ui.main.drawman.base.DrawPath;
import com.tencent.gallerymanager.ui.main.drawman.base.ShapeType;
import com.tencent.gallerymanager.ui.main.drawman.base.TextChangeListener;
import com.tencent.gallerymanager.ui.main.drawman.base.TextElement;
import com.tencent.gallerymanager.ui.main.drawman.effect.EffectCache;
import com.tencent.gallerymanager.ui.main.drawman.effect.EffectInfo;
import com.tencent.gallerymanager.ui.main.drawman.font.FontConfig;
import com.tencent.gallerymanager.ui.main.drawman.font.FontLoader;
import com.tencent.gallerymanager.ui.main.drawman.element.BubbleTextElement;
import com.tencent.gallerymanager.ui.main.drawman.element.ImageSticker;
import com.tencent.gallerymanager.ui.main.drawman.element.TextSticker;
import com.tencent.gallerymanager.ui.main.drawman.textstyle.AbstractTextDrawer;
import com.tencent.gallerymanager.ui.main.drawman.textstyle.ColorBandText;
import com.tencent.gallerymanager.ui.main.drawman.textstyle.GradientText;
import com.tencent.gallerymanager.ui.main.drawman.textstyle.JitterGradientText;
import com.tencent.gallerymanager.ui.main.drawman.textstyle.MultiLineText;
import com.tencent.gallerymanager.ui.main.drawman.textstyle.ScaledGradientText;
import com.tencent.gallerymanager.ui.main.drawman.textstyle.StrokeText;
import com.tencent.gallerymanager.ui.main.drawman.textstyle.TypewriterGradientText;
import com.tencent.gallerymanager.ui.main.gifcamera.capture.BitmapCache;
import com.tencent.gallerymanager.ui.view.StereoView;
import com.tencent.gallerymanager.ui.view.gifview.GifFrame;
import com.tencent.gallerymanager.util.GalleryActionUtils;
import com.tencent.gallerymanager.util.KeyboardVisibility;
import com.tencent.gallerymanager.util.RomChecker;
import com.tencent.gallerymanager.util.ScreenUtils;
import com.tencent.gallerymanager.util.ToastUtils;
import com.tencent.gallerymanager.util.cache.ThreadPoolManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.Random;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class ExcitingGifMakerActivity extends BaseFragmentTintBarActivity
    implements View.OnClickListener, DrawStateListener, DrawCallback, TextChangeListener, ViewClickCallback {
    private static final String TAG = ExcitingGifMakerActivity.class.getSimpleName();

    private RelativeLayout rootLayout;
    private View topBarLayout;
    private RelativeLayout previewLayout;
    private View saveShareButton, backButton;
    /**
     * Package-private so that ExtendBedeckApplyRunnable, ExtendTextBedeckApplyRunnable and the
     * error runnables in this package can look up and add paths on it directly.
     */
    ExcitingDrawManView drawManView;
    /**
     * Its center rect is set in initViews to a square as wide as the screen, and it is the layout
     * box for every text and sticker. It is package-private so the bedeck runnables can read it.
     */
    MaskView maskView;

    /**
     * Both are read from the launch intent in onCreate and passed to drawManView in initViews, so
     * they must be set before initViews runs. compress defaults to true when the extra is absent.
     */
    private boolean reverseMode = false, compress = true;
    /**
     * Index of the BitmapCache frame whose scaled copy becomes the thumbnail of the plain text
     * item and of every server effect group. It is 0 unless startWithParams passed another
     * position.
     */
    private int coverPos = 0;
    /**
     * Same object as this, assigned in onCreate. The bedeck apply runnables pass it as the Context
     * when they build a RegionTextElement.
     */
    Activity activity;

    private RelativeLayout effectContainer;
    private ExcitingEffectAdapter effectAdapter;
    private EditText inputBox;
    private RecyclerView effectRecycler;
    private TabLayout categoryTabs;
    private View colorPlane, whiteColorView, greenColorView, orangeColorView, yellowColorView, redColorView;
    /**
     * When true, back only hides the keyboard instead of leaving the screen.
     */
    private boolean inEditMode = false;
    private NCLinearLayoutManager layoutManager;
    private View inputLayout;
    private View commitButton;
    private View touziMask;
    private StereoView stereoSwitch;
    private View touziRedDot;
    private Random random;
    /**
     * Candidate texts for the dice button. They are filled from FontLoader.getEffectNames on the
     * pool thread in onUpdate, or on the first dice tap if still null.
     */
    private String[] randomTexts;
    private View floatEffectLayout;
    private View dividerView;
    /**
     * Both previous dice picks start at 0, so the very first tap is also compared against index 0.
     */
    private int lastStyleIndex;
    private int lastTextIndex;
    /**
     * Latest text in the box, captured on every change. onItemClick writes it back into the box
     * before applying a newly tapped effect.
     */
    private String inputText;
    /**
     * Output path of the previous successful save. It is compared with the next one so
     * GifSaveShareActivity is told whether this output is new; it is null before the first save.
     */
    private String lastSavedPath;

    /**
     * Read from preference G_E_C_C_V in initEffectList and appended as the last field of every
     * 80978 report value.
     */
    private int fromCode = 0;

    /**
     * One effect list per tab, keyed by tab position and filled once by loadEffectTabs. Both the
     * tab listener and message 2 read lists from here.
     */
    private SparseArray<ArrayList<DrawItemWrapper>> tabEffects = new SparseArray<>();
    /**
     * All effects from EffectCache keyed by effect id, assigned on the pool thread in onUpdate.
     * Entries with a negative parentId head a tab, and their childIds are keys of other entries in
     * this map.
     */
    private Map<Integer, EffectInfo> effectInfoMap;
    /**
     * The path that text input, color buttons, font callbacks and bedeck runnables act on. It
     * becomes null when the none item or an unlisted type is picked, and every user of it checks
     * for that.
     */
    DrawPath currentDrawPath;
    /**
     * Item currently drawn as checked in the adapter. selectItem moves the flag and may leave this
     * pointing into a list that is no longer shown.
     */
    private DrawItemWrapper selectedItem;

    /**
     * Holds color resource ids until initEffectList replaces each entry in place with its resolved
     * color value. From then on these are the colors the five buttons write, in order white,
     * green, orange, yellow, red.
     */
    private int[] colorIds = {
        R.color.ex_gif_white, R.color.ex_gif_green, R.color.ex_gif_orange, R.color.ex_gif_yellow, R.color.ex_gif_red
    };
    /**
     * The order here is the order of items in the bubble text tab built by buildTextEffects.
     */
    private int[] textEffectIds = {
        ShapeType.ex_text.toInt(),
        ShapeType.ex_bubble_circle.toInt(),
        ShapeType.ex_bubble_bomb.toInt(),
        ShapeType.ex_bubble_love.toInt(),
        ShapeType.ex_bubble_think.toInt()
    };

    /**
     * The order here is the order of items in the dynamic text tab built by buildDynamicEffects.
     */
    private int[] dynamicEffectIds = {
        ShapeType.dynamic_blink.toInt(),
        ShapeType.dynamic_horizontal_scroll.toInt(),
        ShapeType.dynamic_barrage.toInt(),
        ShapeType.dynamic_shake.toInt(),
        ShapeType.dynamic_jump.toInt(),
        ShapeType.dynamic_one_by_one.toInt(),
        ShapeType.dynamic_zoom.toInt()
    };

    /**
     * Source code from the key_from extra. A value of 35 switches several report items in onCreate
     * and saveAndShare to a separate set.
     */
    private int fromType;

    /**
     * Main-looper handler that receives message 2 from the pool task in onUpdate. onDestroy nulls
     * it, so a late task finds it null and posts nothing.
     */
    private Handler uiHandler;

    /**
     * Posts to the root layout so the sizing runs after layout, when getTop, getBottom and
     * getHeight hold real values. The preview becomes a square as wide as the screen. The effect
     * list gets the space between the top bar and the divider, minus that square, but never less
     * than the recycler's current height. For example, width 1080, divider top 2000 and top bar
     * bottom 150 give 770, which is kept when the recycler is 300 high.
     */
    private void adjustPreviewLayout() {
        rootLayout.post(new Runnable() {
            @Override
            public void run() {
                RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) previewLayout.getLayoutParams();
                lp.height = lp.width = getResources().getDisplayMetrics().widthPixels;
                previewLayout.setLayoutParams(lp);

                // 设置动态效果列表
                ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) effectContainer.getLayoutParams();
                int listHeight = dividerView.getTop() - topBarLayout.getBottom() - getResources().getDisplayMetrics().widthPixels;
                params.height = listHeight < effectRecycler.getHeight() ? effectRecycler.getHeight() : listHeight;
                effectContainer.setLayoutParams(params);
            }
        });
    }

    /**
     * Moves the checked flag to the item at position and refreshes only the affected rows. When
     * the old item is not in the adapter's current list, as after a tab switch, its row index is
     * -1, so the whole list is refreshed instead.
     */
    private void selectItem(int position) {
        // 重置旧的效果状态为未选中
        if (selectedItem != null) {
            selectedItem.checked = false;
            int oldPos = effectAdapter.getItems().indexOf(selectedItem);
            if (oldPos >= 0 && oldPos < effectAdapter.getItemCount()) {
                effectAdapter.notifyItemChanged(oldPos);
            } else {
                effectAdapter.notifyDataSetChanged();
            }
        }

        // If getItem returns null, nothing stays checked, but the row at position is still
        // refreshed below.
        selectedItem = effectAdapter.getItem(position);
        if (selectedItem != null) {
            // 设置该效果为选中
            selectedItem.checked = true;
        }

        effectAdapter.notifyItemChanged(position); // 局部刷新
    }

    /**
     * Reuses the path the draw view already has for newPathType, or builds the matching
     * AbstractTextDrawer subclass, adds it, sets its page count and loads its font. newPathType
     * must be one of the seven dynamic types handled below. item.item must be the FontConfig built
     * in buildDynamicEffects, because it is cast for the font load.
     */
    private void createDynamicEffect(DrawItemWrapper item, ShapeType newPathType) {
        DrawPath retainedPath = drawManView.findPath(7, newPathType);
        if (retainedPath == null) {
            AbstractTextDrawer sticker = null;
            // 分类创建
            if (newPathType.toInt() == ShapeType.dynamic_horizontal_scroll.toInt()) {
                // 支持背景颜色的文字效果
                sticker = new GradientText(this, drawManView, newPathType, drawManView.getWidth(), drawManView.getHeight(), drawManView, this);
                // Horizontal scroll passes 10 dp as the second argument only, and barrage sets no
                // padding. Jump passes 15 dp as the second argument and 10 dp elsewhere; the other
                // styles pass 10 dp in all four.
                sticker.setPadding(0, GalleryActionUtils.dpToPxNoActivity(10), 0, 0);
            } else if (newPathType.toInt() == ShapeType.dynamic_barrage.toInt()) {
                sticker = new ColorBandText(this, drawManView, newPathType, drawManView.getWidth(), drawManView.getHeight(), drawManView, this);
            } else if (newPathType.toInt() == ShapeType.dynamic_shake.toInt()) {
                sticker = new JitterGradientText(this, drawManView, newPathType, drawManView.getWidth(), drawManView.getHeight(), drawManView, this);
                sticker.setPadding(GalleryActionUtils.dpToPxNoActivity(10), GalleryActionUtils.dpToPxNoActivity(10), GalleryActionUtils.dpToPxNoActivity(10), GalleryActionUtils.dpToPxNoActivity(10));
            } else if (newPathType.toInt() == ShapeType.dynamic_one_by_one.toInt()) {
                sticker = new TypewriterGradientText(this, drawManView, newPathType, drawManView.getWidth(), drawManView.getHeight(), drawManView, this);
                sticker.setPadding(GalleryActionUtils.dpToPxNoActivity(10), GalleryActionUtils.dpToPxNoActivity(10), GalleryActionUtils.dpToPxNoActivity(10), GalleryActionUtils.dpToPxNoActivity(10));
            } else if (newPathType.toInt() == ShapeType.dynamic_zoom.toInt()) {
                sticker = new ScaledGradientText(this, drawManView, newPathType, drawManView.getWidth(), drawManView.getHeight(), drawManView, this);
                sticker.setPadding(GalleryActionUtils.dpToPxNoActivity(10), GalleryActionUtils.dpToPxNoActivity(10), GalleryActionUtils.dpToPxNoActivity(10), GalleryActionUtils.dpToPxNoActivity(10));
            } else if (newPathType.toInt() == ShapeType.dynamic_blink.toInt()) {
                sticker = new StrokeText(this, drawManView, newPathType, drawManView.getWidth(), drawManView.getHeight(), drawManView, this);
                sticker.setPadding(GalleryActionUtils.dpToPxNoActivity(10), GalleryActionUtils.dpToPxNoActivity(10), GalleryActionUtils.dpToPxNoActivity(10), GalleryActionUtils.dpToPxNoActivity(10));
            } else if (newPathType.toInt() == ShapeType.dynamic_jump.toInt()) { // 多行下落
                sticker = new MultiLineText(this, drawManView, newPathType, drawManView.getWidth(), drawManView.getHeight(), drawManView, this);
                sticker.setPadding(GalleryActionUtils.dpToPxNoActivity(10), GalleryActionUtils.dpToPxNoActivity(15), GalleryActionUtils.dpToPxNoActivity(10), GalleryActionUtils.dpToPxNoActivity(10));
            }
            // The new sticker joins the draw view before its font exists. Text layout and playback
            // wait for one of the font callbacks below.
            currentDrawPath = sticker;
            drawManView.onPathAdded(sticker);
            sticker.setPageCount(drawManView.getFrameSize());

            // All three callbacks read currentDrawPath when they run, not the sticker built here.
            // If another effect was tapped meanwhile, they act on that path instead. They do
            // nothing when it is null or not an AbstractTextDrawer.
            FontLoader.loadFont(this, (FontConfig) item.item, new FontLoader.FontLoadCallback() {
                @Override
                public void onLoaded(Typeface typeface) {
                    if (currentDrawPath == null) {
                        return;
                    }
                    // Text is laid out in the mask's center rect before the typeface is set, then
                    // the path is released and made the playing path.
                    if (currentDrawPath instanceof AbstractTextDrawer) {
                        ((AbstractTextDrawer) currentDrawPath).layoutText(GalleryActionUtils.getTextLines(inputBox), maskView.getCenterRect());
                        ((AbstractTextDrawer) currentDrawPath).setTypeface(typeface);
                        ((AbstractTextDrawer) currentDrawPath).release();
                        drawManView.setCurrentPlayPath(currentDrawPath);
                    }
                }

                @Override
                public void onReady(final Typeface typeface) {
                    getHandler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (currentDrawPath == null) {
                                return;
                            }
                            if (currentDrawPath instanceof AbstractTextDrawer) {
                                ((AbstractTextDrawer) currentDrawPath).layoutText(GalleryActionUtils.getTextLines(inputBox), maskView.getCenterRect());
                                ((AbstractTextDrawer) currentDrawPath).setTypeface(typeface);
                                ((AbstractTextDrawer) currentDrawPath).release();
                                drawManView.setCurrentPlayPath(currentDrawPath);
                            }
                        }
                    }, 250);
                }

                @Override
                public void onError() {
                    if (currentDrawPath == null) {
                        return;
                    }
                    // With no font, no text layout or typeface is applied; the path is only
                    // released and played.
                    if (currentDrawPath instanceof AbstractTextDrawer) {
                        ((AbstractTextDrawer) currentDrawPath).release();
                        drawManView.setCurrentPlayPath(currentDrawPath);
                    }
                }
            });
        } else if (retainedPath instanceof TextElement) {
            ((TextElement) retainedPath).setTextLines(GalleryActionUtils.getTextLines(inputBox));
            currentDrawPath = (TextElement) retainedPath;
            ((TextElement) retainedPath).locked = false;
            ((TextElement) retainedPath).release();
            drawManView.onTypeSelected(newPathType);
            drawManView.setCurrentPlayPath(currentDrawPath);
        }
    }

    /**
     * Scales the cached frame at frameIndex to 90 dp wide, keeping its aspect ratio and without
     * filtering. It returns null when the cache has no bitmap for that index. At density 3 the
     * target is 270 px, so a 720 by 1280 frame gets ratio 0.375 and becomes 270 by 480.
     */
    private Bitmap scaleThumbnail(int frameIndex) {
        final int targetWidth = GalleryActionUtils.dpToPxNoActivity(90);
        final Bitmap srcBitmap = BitmapCache.getInstance().getFrameBitmap(frameIndex);
        if (srcBitmap != null) {
            final int srcWidth = srcBitmap.getWidth();
            final int srcHeight = srcBitmap.getHeight();
            float ratio = targetWidth / (float) srcWidth;
            final int targetHeight = (int) (srcHeight * ratio);
            return Bitmap.createScaledBitmap(srcBitmap, (int) (srcWidth * ratio), targetHeight, false);
        }
        return null;
    }

    /**
     * Builds the entry that removes effects, with type none and effect id 0. onItemClick matches
     * no effect branch for it and clears both the current and the playing path.
     */
    private DrawItemWrapper createNoneItem() {
        EffectInfo info = new EffectInfo();
        info.effectType = ShapeType.fromInt(ShapeType.none.toInt());
        info.effectName = getString(R.string.str_effect_name_none);
        info.effectId = 0;
        info.borderProtect = true;
        DrawItemWrapper itemWrapper = DrawItemWrapper.fromDrawItem(info);
        itemWrapper.type = ShapeType.none.toInt();
        return itemWrapper;
    }

    /**
     * Hides the soft keyboard bound to the input box's window. When the keyboard listener in
     * initEffectList sees it close, that listener hides the input panel.
     */
    private void hideKeyboard() {
        InputMethodManager imm =
            (InputMethodManager) getApplicationContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(inputBox.getWindowToken(), 0);
    }

    @Override
    public void onPathSelected(DrawPath path) {
    }

    /**
     * Wires the effect list, tab switching, text watching and keyboard tracking. It needs the
     * views found by initViews, and it must run only once, because it overwrites colorIds in
     * place.
     */
    private void initEffectList() {
        effectAdapter = new ExcitingEffectAdapter();
        effectAdapter.setListener(this);
        layoutManager = new NCLinearLayoutManager(this);
        layoutManager.setModuleName("exciting_gif");
        layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        effectRecycler.setAdapter(effectAdapter);
        // With no item animator, the notifyItemChanged calls from selectItem redraw rows without
        // the default change animation.
        effectRecycler.setItemAnimator(null);
        effectRecycler.setLayoutManager(layoutManager);
        fromCode = PrefStore.getInstance().getInt("G_E_C_C_V", 0);

        for (int i = 0; i < colorIds.length; i++) {
            int resId = colorIds[i];
            colorIds[i] = getResources().getColor(resId);
        }

        // Each tab switch loads that tab's list from tabEffects and scrolls to its start.
        // selectedItem is left as it was, even if it belongs to a list no longer shown.
        categoryTabs.setOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                ArrayList<DrawItemWrapper> effects = tabEffects.get(categoryTabs.getSelectedTabPosition());
                effectAdapter.setItems(effects);
                effectAdapter.notifyDataSetChanged();
                effectRecycler.scrollToPosition(0);
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });

        inputBox.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Every edit is stored and laid out on the current text path at once. This
                // includes setText calls from code, such as the dice button, onTextsChanged and
                // onItemClick.
                inputText = s.toString();
                syncTextToEffect();
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        KeyboardVisibility.observeKeyboard(this, new KeyboardVisibility.KeyboardListener() {
            @Override
            public void onKeyboardChanged(int keyboardHeight, boolean visible) {
                // The panel is pinned just above the keyboard: y is screen height minus keyboard
                // height minus panel height, for example 1920 - 800 - 120 = 1000. Below Android M
                // the status bar height is added back, and on devices with a smart bar the panel
                // height is subtracted a second time.
                if (visible) {
                    setInputPanelVisible(true);
                    inputBox.requestFocus();
                    // 输入框放在键盘正上方
                    int params = ScreenUtils.getScreenHeight(ExcitingGifMakerActivity.this) - keyboardHeight - inputLayout.getMeasuredHeight();
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                        params += getTintManager().getConfig().getStatusBarHeight();
                    }
                    if (RomChecker.hasSmartBar()) {
                        params -= inputLayout.getMeasuredHeight();
                    }
                    inputLayout.setY(params);
                } else {
                    setInputPanelVisible(false);
                }
            }
        });

        // The red dot on the dice button shows until preference G_IS_C_T is true. The first dice
        // tap writes that value.
        if (!PrefStore.getInstance().getBoolean("G_IS_C_T", false)) {
            touziRedDot.setVisibility(View.VISIBLE);
        } else {
            touziRedDot.setVisibility(View.GONE);
        }
    }

    private void setColorPlaneVisible(boolean visible) {
        if (visible) {
            colorPlane.setVisibility(View.VISIBLE);
        } else {
            colorPlane.setVisibility(View.GONE);
        }
    }

    /**
     * Clears all five color buttons, then selects the one whose resolved color equals colorIndex.
     * Despite its name, colorIndex is a color value, not an index. A color not in colorIds leaves
     * index 0, so white shows as selected; the returned index is 0 to 4.
     */
    private int updateColorSelection(int colorIndex) {
        whiteColorView.setSelected(false);
        greenColorView.setSelected(false);
        orangeColorView.setSelected(false);
        yellowColorView.setSelected(false);
        redColorView.setSelected(false);
        int index = 0;
        for (int i = 0; i < colorIds.length; i++) {
            if (colorIds[i] == colorIndex) {
                index = i;
                break;
            }
        }
        switch (index) {
            case 0:
                whiteColorView.setSelected(true);
                break;
            case 1:
                greenColorView.setSelected(true);
                break;
            case 2:
                orangeColorView.setSelected(true);
                break;
            case 3:
                yellowColorView.setSelected(true);
                break;
            case 4:
                redColorView.setSelected(true);
                break;
            default:
                break;
        }

        return index;
    }

    /**
     * Binds views and routes the back, save, color, commit and dice clicks to onClick. It also
     * sizes the mask and preview. It must run after setContentView and after reverseMode and
     * compress are read from the intent.
     */
    private void initViews() {
        TextView titleView = (TextView) findViewById(R.id.tv_title);
        effectContainer = (RelativeLayout) findViewById(R.id.rl_effect_container);
        effectRecycler = (RecyclerView) findViewById(R.id.rv_effect_container);
        topBarLayout = findViewById(R.id.rl_top_bar_layout);
        inputBox = (EditText) findViewById(R.id.et_common_input_box);
        inputLayout = findViewById(R.id.ll_input_layout);
        commitButton = findViewById(R.id.iv_commit_input);
        stereoSwitch = (StereoView) findViewById(R.id.iv_touzi_switch);
        touziMask = findViewById(R.id.view_touzi_mask);
        touziRedDot = findViewById(R.id.iv_touzi_reddot);
        rootLayout = (RelativeLayout) findViewById(R.id.root_layout);
        previewLayout = (RelativeLayout) findViewById(R.id.rl_gif_preview);
        categoryTabs = (TabLayout) findViewById(R.id.tab_choose_category);
        dividerView = findViewById(R.id.view_divider);

        maskView = (MaskView) findViewById(R.id.mv_mask_view);
        // With both margins at 0 dp, the center rect is a square as wide as the screen at the
        // top-left corner. On a 1080 px wide screen that is Rect(0, 0, 1080, 1080), matching the
        // square preview from adjustPreviewLayout.
        int left = GalleryActionUtils.dpToPxNoActivity(0);
        int top = GalleryActionUtils.dpToPxNoActivity(0);
        int size = getResources().getDisplayMetrics().widthPixels - 2 * left;
        Rect rect = new Rect(left, top, left + size, top + size);
        maskView.setCenterRect(rect);

        drawManView = (ExcitingDrawManView) findViewById(R.id.ex_gif_editor);
        drawManView.setDrawViewStatusListener(this);
        drawManView.setReverseMode(reverseMode);
        drawManView.setCompress(compress);

        saveShareButton = findViewById(R.id.tv_save_and_share);
        backButton = findViewById(R.id.btn_exciting_back);
        floatEffectLayout = findViewById(R.id.rl_float_effect);
        colorPlane = findViewById(R.id.ly_color_plane);
        whiteColorView = findViewById(R.id.iv_white_color);
        greenColorView = findViewById(R.id.iv_green_color);
        orangeColorView = findViewById(R.id.iv_orange_color);
        yellowColorView = findViewById(R.id.iv_yellow_color);
        redColorView = findViewById(R.id.iv_red_color);

        backButton.setOnClickListener(this);
        saveShareButton.setOnClickListener(this);
        colorPlane.setOnClickListener(this);
        whiteColorView.setOnClickListener(this);
        greenColorView.setOnClickListener(this);
        orangeColorView.setOnClickListener(this);
        yellowColorView.setOnClickListener(this);
        redColorView.setOnClickListener(this);
        commitButton.setOnClickListener(this);
        touziMask.setOnClickListener(this);

        colorPlane.setVisibility(View.GONE);
        // INVISIBLE rather than GONE keeps the panel in layout, so the keyboard listener can read
        // a measured height for it.
        inputLayout.setVisibility(View.INVISIBLE);
        stereoSwitch.setInterpolator(new OvershootInterpolator());

        adjustPreviewLayout();
    }

    /**
     * Back, from the system or from the top bar button, leaves the screen unless inEditMode is
     * true. In that case only the keyboard is hidden.
     */
    private void handleBack() {
        if (inEditMode) {
            hideKeyboard();
            return;
        }
        super.onBackPressed();
    }

    /**
     * Builds the bubble text tab in textEffectIds order. Each branch sets a fixed effect id and
     * turns border protection on, and only the plain text item gets a cover frame thumbnail. An id
     * that matches no branch adds a null entry to the list.
     */
    private ArrayList<DrawItemWrapper> buildTextEffects() {
        ArrayList<DrawItemWrapper> wrappers = new ArrayList<>(textEffectIds.length);
        for (int i = 0; i < textEffectIds.length; i++) {
            DrawItemWrapper item = null;
            int shapeId = textEffectIds[i];
            EffectInfo info = new EffectInfo();
            info.effectType = ShapeType.fromInt(shapeId);

            // 区分不同效果的ID和名称
            if (shapeId == ShapeType.ex_text.toInt()) {
                info.effectName = getString(R.string.str_effect_name_text);
                info.effectId = 201;
                info.borderProtect = true;
                item = DrawItemWrapper.fromDrawItem(info);
                item.thumbnail = scaleThumbnail(coverPos);
                item.type = shapeId;
            } else if (shapeId == ShapeType.ex_question.toInt()) {
                info.effectName = getString(R.string.str_effect_name_question);
                info.effectId = 1;
                info.borderProtect = true;
                item = DrawItemWrapper.fromDrawItem(info);
                item.thumbnail = scaleThumbnail(coverPos);
                item.type = shapeId;
            } else if (shapeId == ShapeType.ex_bubble_circle.toInt()) {
                info.effectName = getString(R.string.str_effect_name_question);
                info.effectId = 202;
                info.borderProtect = true;
                item = DrawItemWrapper.fromDrawItem(info);
                item.type = shapeId;
            } else if (shapeId == ShapeType.ex_bubble_love.toInt()) {
                info.effectName = getString(R.string.str_effect_name_question);
                info.effectId = 203;
                info.borderProtect = true;
                item = DrawItemWrapper.fromDrawItem(info);
                item.type = shapeId;
            } else if (shapeId == ShapeType.ex_bubble_bomb.toInt()) {
                info.effectName = getString(R.string.str_effect_name_question);
                info.effectId = 204;
                info.borderProtect = true;
                item = DrawItemWrapper.fromDrawItem(info);
                item.type = shapeId;
            } else if (shapeId == ShapeType.ex_bubble_think.toInt()) {
                info.effectName = getString(R.string.str_effect_name_question);
                info.effectId = 205;
                info.borderProtect = true;
                item = DrawItemWrapper.fromDrawItem(info);
                item.type = shapeId;
            }
            wrappers.add(item);
        }
        return wrappers;
    }

    /**
     * Builds FontConfig items for the dynamic tab in dynamicEffectIds order, using the shape id as
     * the effect id. HUAKANG_WAWATI is used for horizontal scroll, zoom, blink and jump.
     * FANGZHENG_LANDA_BLOD is used for barrage, shake and one by one.
     */
    private ArrayList<DrawItemWrapper> buildDynamicEffects() {
        ArrayList<DrawItemWrapper> wrappers = new ArrayList<>();
        for (int i = 0; i < dynamicEffectIds.length; i++) {
            int shapeId = dynamicEffectIds[i];
            FontConfig info = new FontConfig();
            DrawItemWrapper item = null;
            info.effectType = ShapeType.fromInt(shapeId);

            // 区分不同效果的ID、名称和字体
            if (shapeId == ShapeType.dynamic_horizontal_scroll.toInt()) {
                info.effectName = getString(R.string.str_dynamic_horizontal);
                info.effectId = shapeId;
                info.borderProtect = true;
                info.fontType = FontConfig.FontType.HUAKANG_WAWATI;
                item = DrawItemWrapper.fromDrawItem(info);
                item.type = shapeId;
            } else if (shapeId == ShapeType.dynamic_barrage.toInt()) {
                info.effectName = getString(R.string.str_dynamic_barrage);
                info.effectId = shapeId;
                info.borderProtect = true;
                info.fontType = FontConfig.FontType.FANGZHENG_LANDA_BLOD;
                item = DrawItemWrapper.fromDrawItem(info);
                item.type = shapeId;
            } else if (shapeId == ShapeType.dynamic_shake.toInt()) {
                info.effectName = getString(R.string.str_dynamic_shake);
                info.effectId = shapeId;
                info.borderProtect = true;
                info.fontType = FontConfig.FontType.FANGZHENG_LANDA_BLOD;
                item = DrawItemWrapper.fromDrawItem(info);
                item.type = shapeId;
            } else if (shapeId == ShapeType.dynamic_one_by_one.toInt()) {
                info.effectName = getString(R.string.str_dynamic_one_by_one);
                info.effectId = shapeId;
                info.borderProtect = true;
                info.fontType = FontConfig.FontType.FANGZHENG_LANDA_BLOD;
                item = DrawItemWrapper.fromDrawItem(info);
                item.type = shapeId;
            } else if (shapeId == ShapeType.dynamic_zoom.toInt()) {
                info.effectName = getString(R.string.str_dynamic_zoom);
                info.effectId = shapeId;
                info.borderProtect = true;
                info.fontType = FontConfig.FontType.HUAKANG_WAWATI;
                item = DrawItemWrapper.fromDrawItem(info);
                item.type = shapeId;
            } else if (shapeId == ShapeType.dynamic_blink.toInt()) {
                info.effectName = getString(R.string.str_dynamic_blink);
                info.effectId = shapeId;
                info.borderProtect = true;
                info.fontType = FontConfig.FontType.HUAKANG_WAWATI;
                item = DrawItemWrapper.fromDrawItem(info);
                item.type = shapeId;
            } else if (shapeId == ShapeType.dynamic_jump.toInt()) {
                info.effectName = getString(R.string.str_dynamic_jump);
                info.effectId = shapeId;
                info.borderProtect = true;
                info.fontType = FontConfig.FontType.HUAKANG_WAWATI;
                item = DrawItemWrapper.fromDrawItem(info);
                item.type = shapeId;
            }
            wrappers.add(item);
        }

        return wrappers;
    }

    /**
     * Builds every tab once and adds it to categoryTabs. It runs from message 2 and returns at
     * once if BitmapCache holds no frames. Each top-level effect from effectInfoMap becomes its
     * own tab, sorted by rowId ascending. That tab holds the effect's children, all sharing the
     * parent's cover thumbnail.
     */
    private void loadEffectTabs() {
        if (BitmapCache.getInstance().getFrameCount() < 1) {
            return;
        }
        List<EffectInfo> sourceItems = new ArrayList<>();
        if (effectInfoMap != null) {
            for (EffectInfo item : effectInfoMap.values()) {
                // A parentId of zero or more marks a child. Children are reached only through
                // their parent's childIds.
                if (item.parentId >= 0) {
                    continue;
                }
                sourceItems.add(item);
            }
        }

        ArrayList<ArrayList<DrawItemWrapper>> groups = new ArrayList<>();
        ArrayList<String> titles = new ArrayList<>();

        ArrayList<DrawItemWrapper> dynamicWrappers = buildDynamicEffects();
        ArrayList<DrawItemWrapper> textWrappers = buildTextEffects(); // 添加文字气泡

        if (sourceItems.size() > 0) {
            Collections.sort(sourceItems, new Comparator<EffectInfo>() {
                @Override
                public int compare(EffectInfo lhs, EffectInfo rhs) {
                    return lhs.rowId - rhs.rowId;
                }
            });
        }

        for (EffectInfo info : sourceItems) {
            DrawItemWrapper parent = DrawItemWrapper.fromDrawItem(effectInfoMap.get(info.effectId));
            parent.thumbnail = scaleThumbnail(coverPos);
            ArrayList<DrawItemWrapper> wrappers = new ArrayList<>();

            if (parent.item != null && parent.item.childIds != null) {
                for (Integer childId : parent.item.childIds) {
                    DrawItemWrapper child = DrawItemWrapper.fromDrawItem(effectInfoMap.get(childId));
                    child.thumbnail = parent.thumbnail;
                    wrappers.add(child);
                }
            }
            titles.add(parent.key);
            groups.add(wrappers);
        }
        // The dynamic text tab goes second when any server group exists, otherwise first, and the
        // bubble tab always goes last. With server groups A, B and C the titles are A, dynamic, B,
        // C, bubble; with none they are dynamic, bubble.
        titles.add(Math.min(1, titles.size()), getString(R.string.str_efftect_dynamic_text));
        titles.add(getString(R.string.str_effect_buble_text));
        // groups is filled with the same indices, so titles.get(i) stays paired with
        // groups.get(i).
        groups.add(Math.min(1, groups.size()), dynamicWrappers);
        groups.add(textWrappers);

        // The none item is prepended to whichever list ended up first: A's children in the example
        // above, or the dynamic list when there are no server groups.
        if (groups.size() > 0) {
            groups.get(0).add(0, createNoneItem());
        }

        // Tab i shows groups.get(i), and only tab 0 is created selected.
        for (int i = 0; i < groups.size(); i++) {
            tabEffects.append(i, groups.get(i));
            categoryTabs.addTab(categoryTabs.newTab().setText(titles.get(i)), i, i == 0);
        }
    }

    /**
     * Asks the draw view to render the GIF while a loading dialog shows. Each listener method
     * switches to the UI thread with runOnUiThread before touching views. On success it opens
     * GifSaveShareActivity and sends report items based on the first unlocked path.
     */
    private void saveAndShare() {
        ExcitingGifMakeView gifEditView = drawManView;
        if (gifEditView != null) {
            gifEditView.makeGif(new ExcitingGifMakeView.GifMakeListener() {
                @Override
                public void onStart() {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            showCancelableLoading(getString(R.string.load_gif), false);
                        }
                    });
                }

                @Override
                public void onSuccess(final String path) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            dismissLoadingDialog();
                            AbsImageInfo info = new ImageInfo();
                            info.path = path;
                            ArrayList<AbsImageInfo> temp = new ArrayList<>();
                            temp.add(info);
                            // The last argument is true when this path differs from the previous
                            // successful save, including the first save, when lastSavedPath is
                            // null. Saving the same output twice passes false the second time.
                            GifSaveShareActivity.start(ExcitingGifMakerActivity.this, path, fromType, !path.equals(lastSavedPath));
                            lastSavedPath = path;
                            if (fromType == 35) {
                                ReportFacade.addItem(81486);
                            } else {
                                ReportFacade.addItem(81500);
                            }
                            // Only the first non-null unlocked path is examined: the break after
                            // the switch ends the loop whether or not its type was reported. The
                            // reported value for 80978 is type, style and fromCode joined by
                            // semicolons.
                            List<DrawPath> paths = drawManView.getDrawPathList();
                            boolean posted = false;
                            if (paths != null) {
                                // 只统计第一个未锁定的效果
                                for (DrawPath drawPath : paths) {
                                    if (drawPath != null && !drawPath.locked) {
                                        ShapeType type = drawPath.getPathType();
                                        switch (type) {
                                            case none:
                                                ReportFacade.addItem(80923);
                                                posted = true;
                                                break;
                                            case ex_question:
                                                ReportFacade.addItem(80925);
                                                posted = true;
                                                break;
                                            case ex_text:
                                                if (fromType == 35) {
                                                    ReportFacade.addItem(81487);
                                                } else {
                                                    ReportFacade.addItem(80924);
                                                }
                                                posted = true;
                                                break;
                                            case ex_bubble_circle:
                                            case ex_bubble_think:
                                            case ex_bubble_bomb:
                                            case ex_bubble_love:
                                                if (fromType == 35) {
                                                    ReportFacade.addItem(81487);
                                                } else {
                                                    ReportFacade.addItem(80926);
                                                }
                                                posted = true;
                                                break;
                                            case ex_extend_bedeck:
                                            case ex_extend_text_bedeck:
                                                ReportFacade.addItem(80977);
                                                posted = true;
                                                break;
                                            case dynamic_horizontal_scroll:
                                                ReportFacade.addItem(81579);
                                                posted = true;
                                                break;
                                            case dynamic_barrage:
                                                ReportFacade.addItem(81581);
                                                posted = true;
                                                break;
                                            case dynamic_shake:
                                                ReportFacade.addItem(81582);
                                                posted = true;
                                                break;
                                            case dynamic_one_by_one:
                                                ReportFacade.addItem(81580);
                                                posted = true;
                                                break;
                                            case dynamic_zoom:
                                                ReportFacade.addItem(81584);
                                                posted = true;
                                                break;
                                            case dynamic_blink:
                                                ReportFacade.addItem(81585);
                                                posted = true;
                                                break;
                                            case dynamic_jump:
                                                ReportFacade.addItem(81583);
                                                posted = true;
                                                break;
                                            default:
                                                posted = false;
                                                break;
                                        }
                                        if (posted) {
                                            ReportFacade.addParamValues(80978,
                                                type.toInt() + ";" + drawPath.getStyle() + ";" + fromCode);
                                        }
                                        break;
                                    }
                                }
                                // When nothing was reported, because no path was unlocked or its
                                // type hit the default case, the save is reported as the none
                                // effect with style 0.
                                if (posted) {
                                    if (fromType == 35) {
                                        ReportFacade.addItem(81488);
                                    }
                                    ReportFacade.addItem(80979);
                                } else {
                                    if (fromType == 35) {
                                        ReportFacade.addItem(81489);
                                    }
                                    ReportFacade.addItem(80923);
                                    ReportFacade.addItem(80979);
                                    ReportFacade.addParamValues(80978,
                                        ShapeType.none.toInt() + ";" + 0 + ";" + fromCode);
                                }
                            }
                        }
                    });
                }

                @Override
                public void onCancel() {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            dismissLoadingDialog();
                        }
                    });
                }
            });
        }
    }

    /**
     * Applies the tapped effect. Out-of-range positions and null items are ignored. Otherwise the
     * canvas is reset, the item is checked, and a branch on item.type either reuses a path the
     * draw view finds for that type or creates a new one, making it currentDrawPath. Static text,
     * question and bubble effects stop playback; dynamic ones go through createDynamicEffect.
     * Extended bedecks load bitmaps first and finish in their callbacks.
     */
    @Override
    public void onItemClick(View v, int position) {
        if (effectAdapter == null || position <= -1 || position >= effectAdapter.getItemCount()) {
            return;
        }
        final DrawItemWrapper item = effectAdapter.getItem(position);
        if (item == null) {
            return;
        }
        // setText fires the text watcher, which lays this text out on the path that is still
        // current before the reset below.
        if (!TextUtils.isEmpty(inputText) && inputBox != null) {
            inputBox.setText(inputText);
        }

        // The draw view's existing paths and edit state are reset before any branch runs,
        // including when the none item is picked.
        drawManView.markAllPathsFinished();
        drawManView.clearDrawing();
        drawManView.onEditDone();

        selectItem(position);

        int itemType = item.type;
        // Read before branching and passed to the bedeck callbacks, which hand it to the new
        // RegionTextElement.
        boolean borderProtect = item.item.borderProtect;
        if (itemType == ShapeType.ex_text.toInt()) {
            // 需要edittext的效果类型
            DrawPath retainedPath = drawManView.findPath(2, ShapeType.ex_text);
            if (retainedPath == null) {
                TextSticker sticker =
                    new TextSticker(this, drawManView, maskView.getCenterRect().width(), drawManView, this);
                currentDrawPath = sticker;
                // A new sticker is laid out before onPathAdded and released after it. The retained
                // branch only replaces the text lines, then unlocks and releases the path.
                sticker.layoutText(GalleryActionUtils.getTextLines(inputBox), maskView.getCenterRect());
                drawManView.onPathAdded(sticker);
                sticker.release();
            } else if (retainedPath instanceof TextElement) {
                ((TextElement) retainedPath).setTextLines(GalleryActionUtils.getTextLines(inputBox));
                currentDrawPath = (TextElement) retainedPath;
                ((TextElement) retainedPath).locked = false;
                ((TextElement) retainedPath).release();
                drawManView.onTypeSelected(ShapeType.ex_text);
            }
            drawManView.setCurrentPlayPath(null);
        } else if (itemType == ShapeType.ex_question.toInt()) {
            DrawPath retainedPath = drawManView.findPath(3, ShapeType.ex_question);
            if (retainedPath == null) {
                Rect rect = maskView.getCenterRect();
                ImageSticker sticker = new ImageSticker(this, drawManView, drawManView);
                currentDrawPath = sticker;
                drawManView.onPathAdded(sticker);
                // The question sticker is a bundled bitmap fitted to the mask's center rect after
                // the sticker joins the draw view.
                sticker.setBitmap(BitmapFactory.decodeResource(getResources(), R.mipmap.icon_ex_question_480), rect);
            } else {
                currentDrawPath = retainedPath;
                (retainedPath).locked = false;
                drawManView.onTypeSelected(ShapeType.ex_question);
            }
            drawManView.setCurrentPlayPath(null);
        } else if (itemType == ShapeType.ex_bubble_circle.toInt()
            || itemType == ShapeType.ex_bubble_bomb.toInt()
            || itemType == ShapeType.ex_bubble_love.toInt()
            || itemType == ShapeType.ex_bubble_think.toInt()) {
            DrawPath retainedPath = drawManView.findPath(4, ShapeType.fromInt(itemType));
            if (retainedPath == null) {
                TextSticker sticker = new BubbleTextElement(this, drawManView, ShapeType.fromInt(itemType),
                    maskView.getCenterRect().width(), drawManView, this);
                sticker.layoutText(GalleryActionUtils.getTextLines(inputBox), maskView.getCenterRect());
                currentDrawPath = sticker;
                drawManView.onPathAdded(sticker);
                sticker.release();
            } else if (retainedPath instanceof TextElement) {
                BubbleTextElement bubble = (BubbleTextElement) retainedPath;
                bubble.setTextLines(GalleryActionUtils.getTextLines(inputBox));
                currentDrawPath = bubble;
                bubble.locked = false;
                bubble.release();
                drawManView.onTypeSelected(ShapeType.fromInt(itemType));
            }
            drawManView.setCurrentPlayPath(null);
        } else if (itemType == ShapeType.dynamic_horizontal_scroll.toInt()) {
            // 区分不同的绘制元素
            createDynamicEffect(item, ShapeType.dynamic_horizontal_scroll);
        } else if (itemType == ShapeType.dynamic_barrage.toInt()) {
            createDynamicEffect(item, ShapeType.dynamic_barrage);
        } else if (itemType == ShapeType.dynamic_shake.toInt()) {
            createDynamicEffect(item, ShapeType.dynamic_shake);
        } else if (itemType == ShapeType.dynamic_one_by_one.toInt()) {
            createDynamicEffect(item, ShapeType.dynamic_one_by_one);
        } else if (itemType == ShapeType.dynamic_zoom.toInt()) {
            createDynamicEffect(item, ShapeType.dynamic_zoom);
        } else if (itemType == ShapeType.dynamic_blink.toInt()) {
            createDynamicEffect(item, ShapeType.dynamic_blink);
        } else if (itemType == ShapeType.dynamic_jump.toInt()) {
            createDynamicEffect(item, ShapeType.dynamic_jump);
        } else if (itemType == ShapeType.ex_extend_bedeck.toInt()) {
            // Bitmaps load asynchronously. The callback applies them or shows a retry toast, so
            // currentDrawPath keeps its previous value until then.
            EffectCache.loadEffectBitmaps(item.item, new ExtendBedeckCallback(this, item, borderProtect));
        } else if (itemType == ShapeType.ex_extend_text_bedeck.toInt()) {
            EffectCache.loadEffectBitmaps(item.item, new ExtendTextBedeckCallback(this, item, borderProtect));
        } else {
            // The none item and any unlisted type end here. With both paths cleared, color clicks
            // and typed text affect nothing.
            drawManView.setCurrentPlayPath(null);
            currentDrawPath = null;
        }
    }

    /**
     * When BitmapCache holds frames, hands them to the draw view with the mask's center rect and
     * the mask's full measured size as the outer rect, for example 0, 0, 1080, 1080. It then loads
     * the effect map and dice texts on the shared thread pool. With no frames it does nothing.
     */
    @Override
    public void onUpdate() {
        ArrayList<GifFrame> frames = BitmapCache.getInstance().getFrames();
        if (frames != null && frames.size() > 0) {
            int maskHeight = maskView.getMeasuredHeight();
            int maskWidth = maskView.getMeasuredWidth();
            Rect outer = new Rect(0, 0, maskWidth, maskHeight);
            try {
                drawManView.setPlayData(frames, this, maskView.getCenterRect(), outer);
                ThreadPoolManager.getInstance().submitLegacyCommon(new Runnable() {
                    @Override
                    public void run() {
                        effectInfoMap = EffectCache.getEffectMap();
                        // Tabs are built only when a map was loaded and the activity is not
                        // destroyed, since onDestroy nulls uiHandler. The 200 ms delay applies to
                        // message 2.
                        if (effectInfoMap != null && uiHandler != null) {
                            uiHandler.sendEmptyMessageDelayed(2, 200);
                        }
                        // Assigned here on the pool thread; the dice click fetches the names
                        // itself if they are still null.
                        randomTexts = FontLoader.getEffectNames();
                    }
                });
            } catch (IllegalArgumentException e) {
                // If setPlayData throws IllegalArgumentException, a toast is shown and the pool
                // task is never submitted, so no tabs appear.
                ToastUtils.showTopTipByRes(R.string.str_start_makeup_fail_null_frame_list, ToastUtils.TipType.TYPE_ORANGE);
            }
        }
    }

    @Override
    public void onCancel5() {

    }

    @Override
    public void onStateChanged(boolean edit) {
    }

    @Override
    public void onPathChanged(DrawPath path) {

    }

    @Override
    public void onIndexChanged(int position) {
    }

    @Override
    public void onClear() {
    }

    @Override
    public void setSelectable(boolean selectable) {
    }

    @Override
    public void onPathEdited(DrawPath path) {

    }

    /**
     * Receives a text path's lines and joins them into the box with the caret at the end, then
     * opens the input panel and keyboard. A null or empty list clears the box. Because setText
     * fires the watcher, the joined text is laid out again on currentDrawPath.
     */
    @Override
    public void onTextsChanged(List<String> texts) {
        if (texts != null && !texts.isEmpty()) {
            String temp = GalleryActionUtils.joinLines(texts);
            if (!TextUtils.isEmpty(temp) && temp.length() > 0) {
                inputBox.setText(temp);
                inputBox.setSelection(temp.length());
            }
        } else {
            inputBox.setText("");
        }
        inputBox.requestFocus();
        showInput();
    }

    @Override
    public void onSave() {
    }

    @Override
    public void onFinish() {
    }

    /**
     * Showing waits 400 ms and starts only when the panel is not already visible. Dynamic text
     * drawers get no color plane; other paths get it 200 ms after the panel appears. Hiding
     * happens at once and also hides the color plane.
     */
    private void setInputPanelVisible(boolean visible) {
        if (visible && inputLayout.getVisibility() != View.VISIBLE) {
            inputLayout.postDelayed(new Runnable() {
                @Override
                public void run() {
                    inputLayout.setVisibility(View.VISIBLE);
                    if (currentDrawPath instanceof AbstractTextDrawer) {
                        setColorPlaneVisible(false);
                    } else {
                        // 延迟下显示颜色
                        getHandler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                setColorPlaneVisible(true);
                            }
                        }, 200);
                    }
                }
            }, 400);
        } else if (!visible) {
            inputLayout.setVisibility(View.INVISIBLE);
            setColorPlaneVisible(false);
        }
    }

    /**
     * Opens the panel and keyboard and highlights the current text path's color. Bubble text is
     * read through getColor3 and other TextElement paths through getColor2. A non-text path leaves
     * the highlight as it was.
     */
    private void showInput() {
        setInputPanelVisible(true);
        if (currentDrawPath != null && currentDrawPath instanceof TextElement) {
            int color = currentDrawPath.getColor2();
            if (currentDrawPath instanceof BubbleTextElement) {
                color = ((BubbleTextElement) currentDrawPath).getColor3();
            }
            updateColorSelection(color);
        }
        inputBox.requestFocus();
        InputMethodManager imm =
            (InputMethodManager) getApplicationContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(inputBox, InputMethodManager.SHOW_IMPLICIT);
        ReportFacade.addItem(81643);
    }

    /**
     * Routes system back through handleBack, so edit mode is honored.
     */
    @Override
    public void onBackPressed() {
        handleBack();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_exciting_back:
                handleBack();
                break;

            case R.id.tv_save_and_share:
                // Saving needs storage permission type 2. The keyboard is hidden and the GIF is
                // made only after permission is granted; a refusal does nothing here.
                CommonPermissionActivity.requestPermission(this, 2, "请授予照片存储权限", "授予后方可保存", new CommonPermissionActivity.PermissionCallback() {
                    @Override
                    public boolean shouldFinish() {
                        return false;
                    }

                    @Override
                    public void onPermissionResult(int permissionType, boolean permissionGranted) {
                        if (permissionGranted) {
                            hideKeyboard();
                            saveAndShare();
                        }
                    }
                });
                break;
            // Each color button writes its resolved colorIds entry as color2 of the current path,
            // redraws all paths and moves the highlight. With no current path the click returns at
            // once.
            case R.id.iv_white_color:
                if (currentDrawPath == null) {
                    return;
                }
                int color = colorIds[0];
                currentDrawPath.setColor2(color);
                drawManView.drawPathsOfType(ShapeType.all);
                updateColorSelection(color);
                break;

            case R.id.iv_green_color:
                if (currentDrawPath == null) {
                    return;
                }
                color = colorIds[1];
                currentDrawPath.setColor2(color);
                drawManView.drawPathsOfType(ShapeType.all);
                updateColorSelection(color);
                break;

            case R.id.iv_orange_color:
                if (currentDrawPath == null) {
                    return;
                }
                color = colorIds[2];
                currentDrawPath.setColor2(color);
                drawManView.drawPathsOfType(ShapeType.all);
                updateColorSelection(color);
                break;

            case R.id.iv_yellow_color:
                if (currentDrawPath == null) {
                    return;
                }
                color = colorIds[3];
                currentDrawPath.setColor2(color);
                drawManView.drawPathsOfType(ShapeType.all);
                updateColorSelection(color);
                break;

            case R.id.iv_red_color:
                if (currentDrawPath == null) {
                    return;
                }
                color = colorIds[4];
                currentDrawPath.setColor2(color);
                drawManView.drawPathsOfType(ShapeType.all);
                updateColorSelection(color);
                break;

            case R.id.iv_commit_input:
                // Commit pushes the box text into the current path. A TextElement then gets
                // update(); any other path, or none, closes the panel and keyboard here.
                syncTextToEffect();
                if (currentDrawPath != null && currentDrawPath instanceof TextElement) {
                    ((TextElement) currentDrawPath).update();
                } else {
                    setInputPanelVisible(false);
                    hideKeyboard();
                }
                break;

            case R.id.view_touzi_mask:
                // The dice button hides the red dot for good by saving G_IS_C_T. Only while the
                // stereo view is idle does it scroll to a random style and put a random effect
                // name into the box, which the text watcher lays out on the current path.
                if (random == null) {
                    random = new Random();
                }
                if (randomTexts == null) {
                    randomTexts = FontLoader.getEffectNames();
                }

                if (touziRedDot.getVisibility() == View.VISIBLE) {
                    touziRedDot.setVisibility(View.GONE);
                    PrefStore.getInstance().putBooleanValue("G_IS_C_T", true);
                }
                if (stereoSwitch.isIdle()) {
                    int nextStyleIndex = random.nextInt(6);
                    // 与上一次的 style 相差小于 2 时错开 3 个位置
                    if (Math.abs(nextStyleIndex - lastStyleIndex) < 2) {
                        // For example, last 2 with a draw of 3 gives 0, and last 4 with a draw of
                        // 5 gives 2. Checked case by case, the new style is always at least 2 from
                        // the last one.
                        nextStyleIndex = (nextStyleIndex + 3) % 6;
                    }
                    stereoSwitch.scrollToItem(nextStyleIndex);
                    lastStyleIndex = nextStyleIndex;

                    int nextTextIndex = random.nextInt(randomTexts.length);
                    // 连续两次一样也滚动一下
                    if (nextTextIndex == lastTextIndex) {
                        // With 10 texts, last 9 and a draw of 9 give 0.
                        nextTextIndex = (nextTextIndex + 1) % randomTexts.length;
                    }
                    String newText = randomTexts[nextTextIndex];
                    lastTextIndex = nextTextIndex;

                    inputBox.setText(newText);
                    inputBox.setSelection(newText.length());
                }
                ReportFacade.addItem(81644);
                break;
            default:
                break;
        }
    }

    /**
     * Launches with cover position 0.
     */
    public static void start(Context context, boolean isReverse, boolean isCompress, int sourceFrom) {
        startWithParams(context, isReverse, isCompress, 0, sourceFrom);
    }

    /**
     * Puts the launch options into extras under the keys onCreate reads back, and reports item
     * 80922 on every launch.
     */
    public static void startWithParams(Context context, boolean isReverse, boolean isCompress, int recommendCoverPos, int sourceFrom) {
        Intent intent = new Intent(context, ExcitingGifMakerActivity.class);
        intent.putExtra("is_reverse", isReverse);
        intent.putExtra("is_compress", isCompress);
        intent.putExtra("recommend_cover_pos", recommendCoverPos);
        intent.putExtra("key_from", sourceFrom);
        context.startActivity(intent);
        ReportFacade.addItem(80922);
    }

    /**
     * Reads the launch extras, defaulting to no reverse, compression on, cover 0 and source 0, and
     * ignores any error while reading them. It then creates the main-thread handler, binds views,
     * sets up lists and registers for EventBus events. initViews must precede initEffectList,
     * which uses its views.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_exciting_gif_maker);
        activity = this;
        if (getIntent() != null) {
            try {
                reverseMode = getIntent().getBooleanExtra("is_reverse", false);
                compress = getIntent().getBooleanExtra("is_compress", true);
                coverPos = getIntent().getIntExtra("recommend_cover_pos", 0);
                fromType = getIntent().getIntExtra("key_from", 0);
                if (fromType == 35) {
                    ReportFacade.addItem(81485);
                } else {
                    ReportFacade.addItem(81492);
                }
            } catch (Throwable t) {

            }
        }

        // Message 2 builds the tabs, shows tab 0's list and checks its first item, which is the
        // none item, without applying it.
        uiHandler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case 2:
                        loadEffectTabs();
                        effectAdapter.setItems(tabEffects.get(0));
                        effectAdapter.notifyDataSetChanged();
                        selectItem(0);
                        break;
                }
            }
        };

        initViews();
        initEffectList();
        // EventBus throws if the same subscriber registers twice, so registration is checked
        // first.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    /**
     * Removes pending messages, including a delayed message 2, and nulls the handler so a late
     * pool task posts nothing. It then clears the GifEffectDao instance and unregisters from
     * EventBus.
     */
    @Override
    protected void onDestroy() {
        if (drawManView != null) {
            drawManView.onBeforeDraw();
        }
        if (uiHandler != null) {
            uiHandler.removeCallbacksAndMessages(null);
            uiHandler = null;
        }
        GifEffectDao.clearInstance();
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
        super.onDestroy();
    }

    /**
     * A finished edit only hides the keyboard; the keyboard listener then hides the panel.
     */
    @Override
    public void onEditFinish() {
        hideKeyboard();
    }

    /**
     * Lays the box's lines out inside the mask's center rect on the current path. Paths that are
     * not a TextElement, such as the question sticker, are left alone.
     */
    private void syncTextToEffect() {
        if (currentDrawPath == null || !(currentDrawPath instanceof TextElement)) {
            return;
        }
        ((TextElement) currentDrawPath).layoutText(GalleryActionUtils.getTextLines(inputBox), maskView.getCenterRect());
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(final MemeIdHolder bean) {
        if (bean.memeId == 1) {
            finish();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(final ProgressEvent event) {
        switch (event.progress) {
            case 0:
                ToastUtils.showBottomTip(GalleryActionUtils.getStringRes(R.string.share_ok), ToastUtils.TipType.TYPE_GREEN);
                break;
            case 3:
                finish();
                break;
            default:
                break;
        }
    }
}
