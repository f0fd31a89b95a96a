/*
 * Lets the user name an idol and pick one GIF, then uploads both and shows a popup with the
 * result. The name field's TextWatcher and the GIF picker callback both call updateSubmitState, so
 * the submit button is enabled only while the name is non-empty and an image is picked. Submitting
 * locks the inputs and runs the upload on a pool thread. The result is posted back through
 * handler3, which re-enables the inputs, clears them on success and shows the popup. onDestroy
 * drops pending posts, so a late result is not applied.
 */
package com.tencent.gallerymanager.emojicommunity.ui;

import BELNONOR.UploadMemeResp;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.tencent.gallerymanager.R;
import com.tencent.gallerymanager.analytics.report.ReportFacade;
import com.tencent.gallerymanager.cloud.ImageManager;
import com.tencent.gallerymanager.emojicommunity.helper.IdolMemeManager;
import com.tencent.gallerymanager.glide.ImageInfoLoader;
import com.tencent.gallerymanager.model.AbsImageInfo;
import com.tencent.gallerymanager.model.ImageInfo;
import com.tencent.gallerymanager.ui.base.BaseFragmentTintBarActivity;
import com.tencent.gallerymanager.ui.main.account.login.AccountInfoManager;
import com.tencent.gallerymanager.ui.main.selectphoto.SelectPhotoManager;
import com.tencent.gallerymanager.ui.main.selectphoto.listener.SelectListener;
import com.tencent.gallerymanager.util.GalleryActionUtils;
import com.tencent.gallerymanager.util.CollectionUtils;
import com.tencent.gallerymanager.util.ToastUtils;
import com.tencent.gallerymanager.util.cache.ThreadPoolManager;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class AddIdolActivity extends BaseFragmentTintBarActivity implements View.OnClickListener
{
    private View titleBar;
    private EditText nameEditText;
    private ImageView previewImage;
    private TextView submitButton;
    /**
     * The GIF picked in the selector. It is null until a pick passes the size check, and null
     * again after a successful upload.
     */
    private AbsImageInfo selectedImage;
    /**
     * Target size passed to imageLoader for the preview, read from previewImage in onCreate.
     */
    private int previewWidth;
    /**
     * Created in onCreate on the main thread. The upload's pool thread posts its result through
     * it, so views are touched only on the UI thread.
     */
    private Handler handler3;
    private ImageInfoLoader<ImageInfo> imageLoader;
    private int previewHeight;


    /**
     * Closes the keyboard through the input method service, using the name field's window token.
     * It also hides the cursor, which stays hidden until the field is tapped again (see onClick).
     */
    private void hideSoftInput()
    {
        InputMethodManager imm = (InputMethodManager) nameEditText.getContext().getApplicationContext()
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(nameEditText.getWindowToken(), 0);
        nameEditText.setCursorVisible(false);
    }

    /**
     * Wires the name field: losing focus, the Done action and an Enter key all close the keyboard.
     * Each text change re-checks the submit button and, when the text is non-empty, reports an
     * event. Taps on the surrounding layout also close the keyboard through onClick.
     */
    private void initNameInput()
    {
        nameEditText = (EditText) this.findViewById(R.id.et_name);
        nameEditText.setImeOptions(EditorInfo.IME_ACTION_DONE);
        nameEditText.setOnFocusChangeListener(new View.OnFocusChangeListener()
        {
            @Override
            public void onFocusChange(View view, boolean b)
            {
                if (!b)
                {
                    hideSoftInput();
                }
            }
        });
        this.findViewById(R.id.layout).setOnClickListener(this);
        nameEditText.setOnEditorActionListener(new TextView.OnEditorActionListener()
        {
            @Override
            public boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent)
            {
                // Some keyboards send Enter as a key event rather than IME_ACTION_DONE, so both
                // are handled. keyEvent may be null for plain IME actions. Returning true consumes
                // the action.
                if (actionId == EditorInfo.IME_ACTION_DONE || (keyEvent != null && keyEvent
                        .getKeyCode() == KeyEvent.KEYCODE_ENTER))
                {
                    hideSoftInput();
                    return true;
                }
                return false;
            }
        });
        nameEditText.addTextChangedListener(new TextWatcher()
        {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after)
            {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count)
            {
                updateSubmitState();
                if (!TextUtils.isEmpty(s))
                    ReportFacade.addItem(81720);
            }

            @Override
            public void afterTextChanged(Editable editable)
            {

            }
        });
        // The cursor starts hidden; onClick for et_name makes it visible.
        nameEditText.setCursorVisible(false);
        nameEditText.setOnClickListener(this);
    }

    /**
     * Caps the name by weighted length: each character in the CJK range of regex counts 2, and any
     * other character counts 1. With limit 10 and current text "ab", typing two CJK characters
     * weighs 2 + 2 + 2 = 6 and is accepted. Five CJK characters weigh 10 + 2 = 12 and are rejected
     * with a toast.
     */
    private class LengthFilter implements InputFilter
    {
        String regex = "[\\u4e00-\\u9fa5]";

        int _maxLength = 10;

        public LengthFilter(int maxLength)
        {
            _maxLength = maxLength;
        }

        /**
         * Counts regex matches. The pattern has no groups, so groupCount() is 0 and the inner loop
         * adds exactly one per matched character. A new Pattern is compiled on each call.
         */
        private int countChineseCharacter(String text)
        {
            int returnValue = 0;
            Pattern p = Pattern.compile(regex);
            Matcher m = p.matcher(text);
            while (m.find())
            {
                for (int i = 0; i <= m.groupCount(); i++)
                {
                    returnValue++;
                }
            }
            return returnValue;
        }

        @Override
        public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend)
        {
            // Weighs the whole inserted text plus the current text outside the replaced range. A
            // paste that would pass the limit is dropped in full, not trimmed to fit.
            int addCharNum = countChineseCharacter(source.toString());
            // Weighted length of the insertion: its plain length plus one extra for each CJK
            // character.
            int strLen = source.toString().length() + addCharNum;
            // The text that survives the edit, everything before dstart and after dend, so a
            // replaced selection is not counted twice.
            String kept = dest.subSequence(0, dstart).toString() + dest.subSequence(dend, dest.length()).toString();
            int destLen = kept.length() + countChineseCharacter(kept);
            if (strLen + destLen > _maxLength)
            {
                ToastUtils.showCustomToast(GalleryActionUtils.getStringRes(R.string.no_more_than_10_char), 0);
                // Returning an empty string rejects the whole insertion; returning source keeps it
                // unchanged.
                return "";
            }
            else
            {
                return source;
            }
        }
    }

    /**
     * Inflates the layout, binds click handlers and installs LengthFilter with a limit of 10 on
     * the name field. The submit button starts disabled because neither a name nor an image exists
     * yet.
     */
    private void initViews()
    {
        setContentView(R.layout.activity_add_idol);

        TextView titleText = (TextView) findViewById(R.id.main_title_tv);
        titleText.setText(R.string.add_idol);

        submitButton = (TextView) findViewById(R.id.tv_button);
        previewImage = (ImageView) findViewById(R.id.iv_preview);

        findViewById(R.id.main_title_back_btn).setOnClickListener(this);
        previewImage.setOnClickListener(this);
        submitButton.setOnClickListener(this);
        titleBar = findViewById(R.id.title_bar);
        initNameInput();
        submitButton.setEnabled(false);
        InputFilter[] filter = new InputFilter[1];
        filter[0] = new LengthFilter(10);
        // setFilters replaces whatever filter array the field already had with this single filter.
        nameEditText.setFilters(filter);
    }

    /**
     * Launches the activity from any Context. A failure to start is printed and swallowed, so
     * callers get no signal.
     */
    public static void start(Context context)
    {
        Intent intent = new Intent(context, AddIdolActivity.class);
        try
        {
            context.startActivity(intent);

        } catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * The only gate for the submit button: it needs both a non-empty name and a picked image.
     */
    private void updateSubmitState()
    {
        boolean enabled = !TextUtils.isEmpty(nameEditText.getText()) && selectedImage != null;
        submitButton.setEnabled(enabled);
    }

    /**
     * Shows the result popup centred under the submit button. The PopupWindow and its two text
     * views are created on first use and then reused; only their texts change per call. For a 600
     * px button and a 400 px popup, the x offset is (600 - 400) / 2 = 100 px. The popup sits 19 dp
     * below the button.
     */
    private void showResultPopup(boolean success)
    {
        int width = getResources().getDimensionPixelSize(R.dimen.add_idol_popup_width);
        int height = getResources().getDimensionPixelSize(R.dimen.add_idol_popup_height);

        if (popupWindow == null)
        {
            View contentView = LayoutInflater.from(this).inflate(R.layout.add_idol_popup, null);
            popupWindow = new PopupWindow(contentView, width,
                    height);
            // Being focusable and outside-touchable with a non-null background lets a tap outside,
            // or Back, dismiss the popup.
            popupWindow.setFocusable(true);
            popupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            popupWindow.setOutsideTouchable(true);

            popupMainText = (TextView) contentView.findViewById(R.id.tv_main);
            popupSubText = (TextView) contentView.findViewById(R.id.tv_sub);
        }
        popupMainText.setText(success ? R.string.account_add_success_tips : R.string.add_fail);
        popupSubText.setText(success ? R.string.add_ok_wait_check : R.string.retry_later);
        int offsetY = GalleryActionUtils.dpToPxNoActivity(19.0f);
        popupWindow.showAsDropDown(submitButton, (submitButton.getWidth() - width) / 2, offsetY);
    }

    private PopupWindow popupWindow;
    private TextView popupMainText;
    private TextView popupSubText;

    @Override
    public void onClick(View view)
    {
        switch (view.getId())
        {
            case R.id.et_name:
                nameEditText.setCursorVisible(true);
                break;
            case R.id.iv_preview:
                // 选择gif
                ArrayList preset = ImageManager.getInstance().getLocalImages("xx_media_type_all_gif");
                if (CollectionUtils.isCollectionEmpty(preset))
                {
                    ToastUtils.showCustomToast(GalleryActionUtils
                            .getStringRes(R.string.u_have_no_idol_gif), 0);
                }
                SelectPhotoManager.getInstance().setPresetImages(preset).setMultiSelect(true)
                        .setAllowPreview(true).setShowCounter(false).setShowSelectAll(false)
                        .setShowCheckAll(true) // the grid lists GIFs only with it
                        .setShowHeader(true).startCloudSelect(this,
                        new SelectListener() {
                            @Override
                            public void onConfirm(FragmentActivity activity, List<AbsImageInfo> selectedImages) {
                                // Only the first selected image is used, even though the picker
                                // allows several.
                                if (CollectionUtils.isCollectionEmpty(selectedImages)) {
                                    return;
                                }

                                AbsImageInfo picked = selectedImages.get(0);
                                if (picked == null) {
                                    return;
                                }
                                // The limit is 5 × 1024 × 1024 = 5,242,880 bytes. A file of
                                // exactly that size is also rejected, and the previous pick stays.
                                if (picked.size >= (1024 * 1024 * 5)) // 5M
                                {
                                    ToastUtils.showCustomToast("\u8bf7\u9009\u62e95M\u4ee5\u4e0bgif", 0);
                                    return;
                                }
                                // Storing the pick before updateSubmitState lets the button enable
                                // once a name is also present.
                                selectedImage = picked;
                                updateSubmitState();
                                imageLoader.load(previewImage, previewWidth,
                                        previewHeight, selectedImage);
                                ReportFacade.addItem(81719);
                            }
                        });
                break;
            case R.id.layout:
                hideSoftInput();
                break;
            case R.id.main_title_back_btn:
                finish();
                break;
            case R.id.tv_button:
                // 上传图片，然后弹出popup，显示通过还是失败。
                submitButton.setText(R.string.adding);
                submitButton.setEnabled(false);
                hideSoftInput();
                previewImage.setClickable(false);
                nameEditText.setEnabled(false);
                ThreadPoolManager.getInstance().submitLegacyCommon(new Runnable() {
                    @Override
                    public void run() {
                        // Runs on a pool thread. The uploader's display name falls back to the
                        // login account when no nickname is set.
                        String nickName = AccountInfoManager.getInstance().getNickname();
                        if (TextUtils.isEmpty(nickName)) {
                            nickName = AccountInfoManager.getInstance().getLoginAccount();
                        }
                        UploadMemeResp response = IdolMemeManager.uploadMeme(
                                nickName, nameEditText.getText()
                                        .toString(), selectedImage);
                        // A null response or any non-zero retCode counts as failure.
                        final boolean upSuccess = (response != null && response.retCode == 0);
                        handler3.post(new Runnable() {
                            @Override
                            public void run() {
                                // The activity may be closing by the time the upload returns;
                                // onDestroy also removes pending posts.
                                if (isFinishing()) {
                                    return;
                                }
                                submitButton.setText(R.string.add_idol);
                                // On success, the later setText("") fires the TextWatcher, which
                                // runs updateSubmitState again with selectedImage now null, so the
                                // button ends disabled. On failure the old name and image are kept
                                // for another try.
                                updateSubmitState();
                                previewImage.setClickable(true);
                                nameEditText.setEnabled(true);
                                if (upSuccess) {
                                    selectedImage = null;
                                    nameEditText.setText("");
                                    previewImage.setImageResource(R.mipmap.shade);
                                    ReportFacade.addItem(81721);
                                }
                                showResultPopup(upSuccess);
                            }
                        });
                    }
                });

                break;
            default:
                break;
        }
    }

    /**
     * Builds the views before reading previewImage's size and before creating handler3. handler3
     * binds to the looper of the thread running onCreate, which is the main thread.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        initViews();
        imageLoader = new ImageInfoLoader<>(this);
        previewWidth = previewImage.getWidth();
        previewHeight = previewImage.getHeight();
        handler3 = new Handler();
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        // Drops any pending result post from the upload so it cannot touch the views of a
        // destroyed activity.
        if (handler3 != null)
            handler3.removeCallbacksAndMessages(null);
    }
}
