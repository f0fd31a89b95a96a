/*
 * Shows a bottom sheet where the user picks a relation type for one ClusterItem and edits its
 * name. setPerson must be called before the view is created, and setActivity before a conflict can
 * show. bindData orders ten relation type numbers by the person's sortIndex and moves types that
 * already have members to the end. It then moves the person's current flag to the front and binds
 * the list to buttons. Once shown, only four buttons stay visible until "more" is tapped or the
 * sheet is dragged up. Dismissing saves a changed name.
 */
package com.tencent.gallerymanager.ui.view;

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

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import com.tencent.gallerymanager.R;
import com.tencent.gallerymanager.analytics.report.ReportFacade;
import com.tencent.gallerymanager.business.facecluster.ClusterItem;
import com.tencent.gallerymanager.glide.ModelKey;
import com.tencent.gallerymanager.ui.main.relations.groups.RelationGroupManager;
import com.tencent.gallerymanager.ui.main.relations.groups.RelationLabels;
import com.tencent.gallerymanager.util.CollectionUtils;
import com.tencent.gallerymanager.util.GalleryActionUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;

/**
 * 关系设置的弹框
 */
public class RelationPopupDialog extends BottomSheetDialogFragment {

    /**
     * Supplies the fragment manager on which showConflictDialog opens the merge dialog.
     */
    private FragmentActivity activity;
    /**
     * Read at once by bindData, which runs from onCreateView.
     */
    private ClusterItem person; //设置为此人关系
    /**
     * Bound buttons in display order. Entries from index 4 on are the extras that setupBottomSheet
     * hides.
     */
    private List<Button> buttons = new ArrayList<>();
    private View rootView;
    private EditText nameEditText;
    /**
     * The person's flag as it was when the view was bound.
     */
    private int relationType;
    /**
     * Set when the person already had a non-zero flag. It gives the first button, which then holds
     * that flag, the highlighted background.
     */
    private boolean hasHighlight;

    public void setActivity(FragmentActivity activity) {
        this.activity = activity;
    }

    public void setPerson(ClusterItem person) {
        this.person = person;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        // The listener runs when the dialog is shown, after onCreateView has filled buttons, which
        // setupBottomSheet depends on.
        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialogInterface) {
                FrameLayout bottomSheet = ((BottomSheetDialog) dialogInterface).findViewById(R.id.design_bottom_sheet);
                BottomSheetBehavior behaviour = BottomSheetBehavior.from(bottomSheet);
                // A 460dp peek height opens the sheet partly expanded, leaving room to drag it up
                // for the extra buttons.
                int orginHeight = GalleryActionUtils.dpToPxNoActivity(460);
                behaviour.setPeekHeight(orginHeight);

                setupBottomSheet(behaviour);
            }
        });
        return dialog;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.popup_set_relation, null);
        bindData();
        return rootView;
    }

    private void bindData() {
        // Resets per-bind state so that a recreated view does not append to buttons bound earlier.
        hasHighlight = false;
        buttons.clear();
        relationType = person.flag;
        if (!TextUtils.isEmpty(person.coverPath)) {
            ImageView headPortraitImageView = (ImageView) rootView.findViewById(R.id.head_portrait_iv);
            // Loads the cover image into the avatar with Glide's disk cache turned off for this
            // request.
            Glide.with(headPortraitImageView.getContext())
                    .asBitmap()
                    .load(new ModelKey(person.coverPath, headPortraitImageView.getWidth(), headPortraitImageView.getHeight()))
                    .apply(RequestOptions.diskCacheStrategyOf(DiskCacheStrategy.NONE))
                    .into(headPortraitImageView);
        }
        nameEditText = (EditText) rootView.findViewById(R.id.name_et);
        if (!TextUtils.isEmpty(person.name)) {
            nameEditText.setText(person.name);
        }

        // Clears the nickname hint while the field has focus and restores it when focus leaves.
        nameEditText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    nameEditText.setHint("");
                } else {
                    nameEditText.setHint(R.string.add_nickname);
                }
            }
        });

        nameEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView view, int actionId, KeyEvent event) {
                // Done or Enter only hides the keyboard and consumes the action. The typed name is
                // saved in onDismiss.
                if (actionId == EditorInfo.IME_ACTION_DONE || (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
                    InputMethodManager inputMethodManager = (InputMethodManager) view.getContext().getApplicationContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                    inputMethodManager.hideSoftInputFromWindow(nameEditText.getWindowToken(), 0);
                    return true;
                }
                return false;
            }
        });


        // Example: sortIndex 0 gives {1,2,4,3,6,9,8,7,10,5}. If the map holds types 1 and 3, the
        // list becomes {2,4,6,9,8,7,10,5,3,1}. A flag of 5 then gives {5,2,4,6,9,8,7,10,3,1}.
        List<Integer> list = getOrderForType(person.sortIndex);
        HashMap<Integer, ArrayList<ClusterItem>> clusterMap = RelationGroupManager.getInstance().getClusterMap();
        if (clusterMap != null) {
            // 已有成员的关系放到后面
            if (clusterMap.containsKey(3)) {
                // The calls run in the order 3, 4, 1, 2, so any of these types that have members
                // end up at the tail in that order.
                moveToEnd(list, 3);
            }
            if (clusterMap.containsKey(4)) {
                moveToEnd(list, 4);
            }
            if (clusterMap.containsKey(1)) {
                moveToEnd(list, 1);
            }
            if (clusterMap.containsKey(2)) {
                moveToEnd(list, 2);
            }
        }

        int itemFlag = person.flag;
        if (itemFlag != 0) {
            // 已经设置了身份的，放到第一位
            hasHighlight = true;
            moveToFront(list, itemFlag);
        }

        addRelationButtons(list);
    }

    /**
     * Moves the first element equal to type to index 0. The list is left unchanged if type is
     * absent.
     */
    private void moveToFront(List<Integer> list, int type) {
        for (Integer i : list) {
            if (type == i) {
                // remove(Integer) removes by value, not by index. The break right after the change
                // leaves the loop before the iterator advances, which would otherwise throw
                // ConcurrentModificationException.
                list.remove(i);
                list.add(0, i);
                break;
            }
        }
    }

    /**
     * Moves the first element equal to type to the end, with the same by-value remove and
     * immediate break as moveToFront.
     */
    private void moveToEnd(List<Integer> list, int type) {
        for (Integer i : list) {
            if (type == i) {
                list.remove(i);
                list.add(i);
                break;
            }
        }
    }

    /**
     * For couple or family types, scans the people already holding the type. If a different person
     * holds it, the merge dialog opens instead of the relation being set.
     */
    private void onRelationClicked(int type) {
        // 爱人和家属类，需要检测是否唯一
        if (RelationLabels.isCoupleOrFamily(type)) {
            HashMap<Integer, ArrayList<ClusterItem>> clusterMap = RelationGroupManager.getInstance().getClusterMap();
            ArrayList<ClusterItem> peopleList = null;
            if (clusterMap != null && clusterMap.containsKey(type)) {
                peopleList = clusterMap.get(type);
            }
            // 该类型下没有人，继续设定该关系
            if (!CollectionUtils.isCollectionEmpty(peopleList)) {
                for (ClusterItem item : peopleList) {
                    // 该关系属于已经存在的人
                    if (item.flag == type && person.itemId != item.itemId) {
                        // 如果是已经有人了，显示弹框进行合并判断
                        showConflictDialog(person, item, type);
                        return;
                    }
                }
            }
        }

        // Reached for other types, or when no different person holds this couple/family type. It
        // then records the relation and reports the event number.
        RelationGroupManager.getInstance().setClusterValue(person.itemId, type);
        ReportFacade.addItem(82227);
    }

    private void showExtraButtons() {
        // The first four buttons are never hidden here, so they form the collapsed view.
        for (int i = 4; i < buttons.size(); i++) {
            Button button = buttons.get(i);
            button.setVisibility(View.VISIBLE);
        }
    }

    private void hideExtraButtons() {
        for (int i = 4; i < buttons.size(); i++) {
            Button button = buttons.get(i);
            button.setVisibility(View.GONE);
        }
    }

    private void setupBottomSheet(final BottomSheetBehavior behavior) {
        // With no bound buttons, nothing is hidden and the more button gets no click handler.
        if (CollectionUtils.isCollectionEmpty(buttons)) {
            return;
        }

        hideExtraButtons();

        final ImageButton moreButton = (ImageButton) rootView.findViewById(R.id.more);
        moreButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                moreButton.setVisibility(View.GONE);
                showExtraButtons();
                behavior.setState(BottomSheetBehavior.STATE_EXPANDED);
            }
        });

        behavior.addBottomSheetCallback(new BottomSheetBehavior.BottomSheetCallback() {

            @Override
            public void onStateChanged(@NonNull View bottomSheet, int newState) {
                if (newState == BottomSheetBehavior.STATE_HIDDEN) {
                    // Dragging the sheet fully down dismisses the fragment, which runs onDismiss
                    // and so saves the name.
                    dismiss();
                }
            }

            @Override
            public void onSlide(@NonNull View bottomSheet, float slideOffset) {
                // Dragging the sheet more than 0.4 of its range reveals the extras, as tapping
                // "more" does, without forcing the expanded state.
                if (slideOffset > 0.4 && moreButton.getVisibility() == View.VISIBLE) {
                    moreButton.setVisibility(View.GONE);
                    showExtraButtons();
                }
            }
        });
    }

    /**
     * 构造一个排序方式一
     */
    private List<Integer> buildOrderOne() {
        Integer[] a = {1, 2, 3, 6, 9, 8, 7, 10, 5, 4};
        // A new LinkedList is built because the fixed-size list from Arrays.asList throws
        // UnsupportedOperationException on the remove in moveToFront and moveToEnd.
        return new LinkedList<>(Arrays.asList(a));
    }

    /**
     * 构造一个排序方式2
     */
    private List<Integer> buildOrderTwo() {
        Integer[] a = {1, 2, 4, 6, 9, 8, 7, 10, 5, 3};
        return new LinkedList<>(Arrays.asList(a));
    }

    /**
     * 构造一个排序方式3
     */
    private List<Integer> buildOrderThree() {
        Integer[] orderThree = {5, 10, 8, 2, 1, 4, 3, 6, 9, 7};
        return new LinkedList<>(Arrays.asList(orderThree));
    }

    /**
     * 构造一个排序方式4
     */
    private List<Integer> buildOrderFour() {
        Integer[] orderThree = {1, 2, 4, 3, 6, 9, 8, 7, 10, 5};
        return new LinkedList<>(Arrays.asList(orderThree));
    }

    /**
     * Each order lists the numbers 1 to 10 once, one per button id. A sortIndex of 0 or any value
     * other than 1, 2 or 3 gets order four.
     */
    private List<Integer> getOrderForType(int type) {
        switch (type) {
            case 2:
                return buildOrderTwo();
            case 1:
                return buildOrderOne();
            case 3:
                return buildOrderThree();
            case 0:
            default:
                return buildOrderFour();
        }
    }

    /**
     * The edited person is passed as face A and the person who already holds the type as face B.
     * This sheet is dismissed before the merge dialog is shown.
     */
    private void showConflictDialog(ClusterItem personB, ClusterItem existPerson, int type) {
        MergeFaceDialog dialog = new MergeFaceDialog();
        dialog.setFaceA(personB);
        dialog.setFaceB(existPerson);
        dialog.setRelationType(type);
        dismiss();
        dialog.show(activity.getSupportFragmentManager(), "dialog");
    }


    private void addRelationButtons(final List<Integer> list) {

        // Position i of the order list binds to resArray[i], so a ten-entry list fills every
        // button id.
        int[] resArray = {R.id.relation1, R.id.relation2, R.id.relation3, R.id.relation4, R.id.relation5, R.id.relation6, R.id.relation7, R.id.relation8, R.id.relation9, R.id.relation10};
        if (CollectionUtils.isCollectionEmpty(list) && list.size() > resArray.length) {
            return;
        }

        for (int i = 0; i < list.size(); i++) {
            final Button button = (Button) rootView.findViewById(resArray[i]);
            button.setVisibility(View.VISIBLE);
            button.setText(RelationLabels.getLabelName((int) list.get(i)));

            final int index = i;
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The type is read from the bound list when the button is clicked. The sheet
                    // is dismissed after the choice is handled.
                    int type = list.get(index);
                    onRelationClicked(type);
                    dismiss();
                }
            });
            buttons.add(button);

            if (i == 0 && hasHighlight) {
                button.setBackgroundResource(R.drawable.btn_circle_corner_primary_blue_gradient);
            }
        }

    }

    /**
     * The name is saved when the text differs from the original. A person with a null name gets
     * one saved here only when the text is non-empty.
     */
    @Override
    public void onDismiss(DialogInterface dialog) {
        // nameEditText stays null if the view was never created, and then no name is saved.
        if (nameEditText != null) {
            String name = nameEditText.getText().toString();
            String originalName = person.name;
            // Example: original "Anna" with text "Anna" saves nothing, and a null original with
            // empty text saves nothing.
            boolean updateName = originalName != null ? !name.equals(originalName) : !TextUtils.isEmpty(name);
            if (updateName) {
                RelationGroupManager.getInstance().setClusterName(person.itemId, name);
                ReportFacade.addItem(82227);
            }

            int originalType = relationType;
            int destinyType = person.flag;


        }
        super.onDismiss(dialog);
    }
}
