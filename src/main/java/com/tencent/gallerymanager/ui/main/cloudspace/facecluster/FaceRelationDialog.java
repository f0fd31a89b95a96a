/*
 * Shows a bottom sheet where the user edits a person's name and picks one relation value from up
 * to ten buttons, then reports any change when the sheet closes. The caller passes head data, an
 * image loader and a save listener through the setters before the sheet is shown. onCreateView
 * inflates the layout, and initViews fills it from the head data, putting any preset relation on
 * the first button. When the sheet appears, only the first four buttons stay visible until "more"
 * is tapped or the sheet is dragged up. A relation click stores the value and dismisses, and
 * onDismiss calls the listener only if the name or relation differs from the head data.
 */
package com.tencent.gallerymanager.ui.main.cloudspace.facecluster;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentActivity;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import com.tencent.gallerymanager.R;
import com.tencent.gallerymanager.clouddata.bean.CloudImageInfo;
import com.tencent.gallerymanager.glide.GlideImageLoader;
import com.tencent.gallerymanager.ui.main.relations.groups.RelationLabels;
import com.tencent.gallerymanager.util.CollectionUtils;
import com.tencent.gallerymanager.util.GalleryActionUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;

/**
 * 设置人物命名与关系的弹出框
 */
public class FaceRelationDialog extends BottomSheetDialogFragment {
    /**
     * Buttons in bound order. Index 0 holds the preset relation when hasPreselected is set, and
     * indexes 4 and up are hidden and shown by the more control. initViews clears the list so
     * rebuilt views do not add duplicates.
     */
    private List<Button> relationButtons = new ArrayList<>();

    /**
     * Must be set before the view is created, because initViews dismisses the sheet when it is
     * null.
     */
    private FaceClusterHeadData headData;
    private GlideImageLoader imageLoader;
    private View rootView;
    private EditText nameEditText;

    private SaveListener listener;
    /**
     * True when the head data has a nonzero relation, which makes button 0 the highlighted preset.
     */
    private boolean hasPreselected;

    /**
     * Working copies seeded from headData. A button click replaces relation, and onDismiss reads
     * name back from the edit text before comparing both with headData.
     */
    private int relation;
    private String name;

    private void initViews() {
        if (headData == null) {
            dismiss();
            return;
        }
        hasPreselected = false;
        relationButtons.clear();

        name = headData.name;
        relation = headData.relation;

        // The thumbnail loads only when there is both a loader and a non-empty URL; otherwise the
        // layout's own image stays.
        if (imageLoader != null && !TextUtils.isEmpty(headData.headUrl)) {
            CloudImageInfo imageInfo = new CloudImageInfo();
            imageInfo.originalUrl = headData.headUrl;
            imageInfo.displayName = headData.displayName;
            imageInfo.signFlag = 1;
            imageInfo.encrypted = false;
            imageInfo.cloudFileType = 0;
            ImageView headIconImageView = rootView.findViewById(R.id.head_portrait_iv);
            imageLoader.displayThumbnail(headIconImageView, imageInfo);
        }

        nameEditText = rootView.findViewById(R.id.name_et);
        // An empty name leaves the field blank so its hint shows.
        if (!TextUtils.isEmpty(headData.name)) {
            nameEditText.setText(headData.name);
        }
        // The hint is cleared while the field has focus and restored to add_nickname when focus
        // leaves.
        nameEditText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                if (hasFocus) {
                    nameEditText.setHint("");
                } else {
                    nameEditText.setHint(R.string.add_nickname);
                }
            }
        });
        nameEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Done or Enter only hides the keyboard and consumes the event. The text is read
                // at dismissal, not here. The null check is needed because editor actions can
                // arrive without a key event.
                if (actionId == EditorInfo.IME_ACTION_DONE || (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
                    InputMethodManager inputMethodManager = (InputMethodManager) v.getContext().getApplicationContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                    inputMethodManager.hideSoftInputFromWindow(nameEditText.getWindowToken(), 0);
                    return true;
                }
                return false;
            }
        });
        // Example: a preset of 3 turns the default order 1,2,4,3,6,… into 3,1,2,4,6,…, so 3 lands
        // on the first, highlighted button.
        final List<Integer> relationList = buildRelationList();
        //预设选中
        int preselectRelation = headData.relation;
        // Zero means no preset, so the order is unchanged and no button is highlighted.
        if (preselectRelation != 0) {
            hasPreselected = true;
            moveToFront(relationList, preselectRelation);
        }
        bindRelationButtons(relationList);
    }

    /**
     * Returns a new LinkedList in display order. It is wrapped because moveToFront removes and
     * inserts, and the fixed-size Arrays.asList view would reject both.
     */
    private List<Integer> buildRelationList() {
        Integer[] defaultArray = {1, 2,
                4,
                3,
                6, 9,
                8, 7,
                10, 5};
        List<Integer> relationList = new LinkedList<>(Arrays.asList(defaultArray));
        return relationList;
    }

    private void bindRelationButtons(final List<Integer> relationList) {
        // List position i is bound to the i-th view id. The ten ids match the ten values from
        // buildRelationList.
        int[] ids = {R.id.relation1, R.id.relation2, R.id.relation3, R.id.relation4, R.id.relation5,
                R.id.relation6, R.id.relation7, R.id.relation8, R.id.relation9, R.id.relation10};
        if (CollectionUtils.isCollectionEmpty(relationList) && relationList.size() > 10) {
            return;
        }

        for (int i = 0; i < relationList.size(); i++) {
            final Button button = rootView.findViewById(ids[i]);
            button.setVisibility(View.VISIBLE);
            button.setText(RelationLabels.getLabelName(relationList.get(i)));

            // Each listener captures its own index and reads the value at click time. The list is
            // not reordered after binding.
            final int selectIndex = i;
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The choice is not saved here. It goes through onDismiss, which saves only if
                    // something changed.
                    relation = relationList.get(selectIndex);
                    dismiss();
                }
            });

            relationButtons.add(button);
            // Only button 0 gets the highlighted background, and only when it holds the moved
            // preset.
            if (i == 0 && hasPreselected) {//有预设值
                button.setBackgroundResource(R.drawable.btn_circle_corner_primary_blue_gradient);
            }
        }
    }

    /**
     * Removes the first element equal to relation (by value, since relationVal is an Integer) and
     * reinserts it at index 0. The break must follow at once, because continuing the for-each
     * after a structural change throws ConcurrentModificationException. If no element matches, the
     * list is unchanged.
     */
    private void moveToFront(List<Integer> relationList, int relation) {
        for (Integer relationVal : relationList) {
            if (relation == relationVal) {
                relationList.remove(relationVal);
                relationList.add(0, relationVal);
                break;
            }
        }
    }

    public void attachActivity(FragmentActivity activity) {
    }

    public void setListener(SaveListener listener) {
        this.listener = listener;
    }

    public void setHeadData(FaceClusterHeadData headData) {
        this.headData = headData;
    }

    public void setImageLoader(GlideImageLoader imageLoader) {
        this.imageLoader = imageLoader;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog d = super.onCreateDialog(savedInstanceState);
        // Peek height and button collapsing are set in onShow because the design_bottom_sheet
        // container is found through the shown dialog. The 460 dp peek is converted to pixels.
        d.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialogInterface) {
                FrameLayout bottomSheet = ((BottomSheetDialog) dialogInterface).findViewById(R.id.design_bottom_sheet);
                BottomSheetBehavior bottomSheetBehavior = BottomSheetBehavior.from(bottomSheet);
                bottomSheetBehavior.setPeekHeight(GalleryActionUtils.dpToPxNoActivity(460.0F));
                setupMoreButton(bottomSheetBehavior);
            }
        });
        return d;
    }

    /**
     * Does nothing if initViews bound no buttons, including the listener that dismisses on
     * STATE_HIDDEN. Otherwise it hides buttons from index 4 on. Tapping more reveals them and
     * expands the sheet.
     */
    private void setupMoreButton(final BottomSheetBehavior behavior) {
        if (!CollectionUtils.isCollectionEmpty(relationButtons)) {
            hideExtraButtons();
            final ImageButton moreButton = rootView.findViewById(R.id.more);
            moreButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    moreButton.setVisibility(View.GONE);
                    showHiddenButtons();
                    behavior.setState(BottomSheetBehavior.STATE_EXPANDED);
                }
            });
            behavior.addBottomSheetCallback(new BottomSheetBehavior.BottomSheetCallback() {
                @Override
                public void onSlide(@NonNull View bottomSheet, float slideOffset) {
                    // slideOffset runs from 0 at peek height to 1 when expanded, so past 0.4 the
                    // hidden buttons appear. The visibility check makes this happen once.
                    if (slideOffset > 0.4 && moreButton.getVisibility() == View.VISIBLE) {
                        moreButton.setVisibility(View.GONE);
                        showHiddenButtons();
                    }
                }

                @Override
                public void onStateChanged(@NonNull View bottomSheet, int newState) {
                    if (newState == BottomSheetBehavior.STATE_HIDDEN) {
                        dismiss();
                    }
                }
            });
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // rootView must be assigned before initViews, which finds every child through it.
        rootView = inflater.inflate(R.layout.popup_set_relation, null);
        initViews();
        return rootView;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        // nameEditText stays null when initViews stopped on missing head data, so nothing is saved
        // in that case.
        if (nameEditText != null) {
            name = nameEditText.getText().toString();
            // Example: head data has name "A" and relation 0, and the user taps relation 2 without
            // editing. The relation differs, so onSave("A", 2) is called. Closing with nothing
            // changed calls nothing.
            if (headData != null && (
                    !TextUtils.equals(name, headData.name) || relation != headData.relation
            )) {
                if (listener != null) {
                    listener.onSave(name, relation);
                }
            }
        }
        super.onDismiss(dialog);
    }


    /**
     * Buttons 0–3 always stay visible; only indexes 4 and up are toggled.
     */
    private void hideExtraButtons() {
        for (int i = 4; i < relationButtons.size(); i++) {
            relationButtons.get(i).setVisibility(View.GONE);
        }
    }

    private void showHiddenButtons() {
        for (int i = 4; i < relationButtons.size(); i++) {
            relationButtons.get(i).setVisibility(View.VISIBLE);
        }
    }


    /**
     * Gets the final text of the name field and the chosen relation, at most once per dismissal.
     */
    public static abstract class SaveListener {
        public abstract void onSave(String name, int relation);
    }
}
