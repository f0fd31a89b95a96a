/*
 * Bottom-sheet dialog that shows the covers of two face clusters and asks whether to merge them.
 * The caller must set both clusters, and optionally a relation type, before the view is created,
 * because onCreateView reads them at once to load the images, wire the buttons and fill the
 * prompt. Choosing merge passes both cluster ids to the face-cluster facade's removeClusters, with
 * the second id also given on its own. Choosing not to merge records the relation type for the
 * first cluster only. Both choices log the same report item and dismiss the sheet, which opens
 * fully expanded.
 */
package com.tencent.gallerymanager.ui.view;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import com.tencent.gallerymanager.R;
import com.tencent.gallerymanager.analytics.report.ReportFacade;
import com.tencent.gallerymanager.business.facecluster.ClusterItem;
import com.tencent.gallerymanager.business.facecluster.FaceClusterFacade;
import com.tencent.gallerymanager.glide.ModelKey;
import com.tencent.gallerymanager.ui.main.relations.groups.RelationGroupManager;
import com.tencent.gallerymanager.ui.main.relations.groups.RelationLabels;

/**
 * 合并提示
 */
public class MergeFaceDialog extends BottomSheetDialogFragment {

    private ClusterItem faceA;
    private ClusterItem faceB;
    int relationType = 0;

    private void bindViews(View customView) {

        // A cover is loaded only when its path is non-empty. Glide keys the request on the path
        // and the view's current size and skips disk caching.
        if (!TextUtils.isEmpty(faceA.coverPath)) {
            ImageView head1 = customView.findViewById(R.id.head1);
            Glide.with(head1.getContext())
                    .asBitmap()
                    .load(new ModelKey(faceA.coverPath, head1.getWidth(), head1.getHeight()))
                    .apply(RequestOptions.diskCacheStrategyOf(DiskCacheStrategy.NONE))
                    .into(head1);
        }

        if (!TextUtils.isEmpty(faceB.coverPath)) {
            ImageView head2 = customView.findViewById(R.id.head2);
            Glide.with(head2.getContext())
                    .asBitmap()
                    .load(new ModelKey(faceB.coverPath, head2.getWidth(), head2.getHeight()))
                    .apply(RequestOptions.diskCacheStrategyOf(DiskCacheStrategy.NONE))
                    .into(head2);
        }

        Button btnMerge = (Button) customView.findViewById(R.id.btn_merge);
        Button btnReject = (Button) customView.findViewById(R.id.btn_no_merge);

        btnMerge.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The two ids travel as one array, and the second id is also passed separately.
                int labelId[] = new int[]{faceA.itemId, faceB.itemId};
                FaceClusterFacade.getInstance().removeClusters(labelId, labelId[1]);
                ReportFacade.addItem(82227);
                dismiss();
            }
        });

        btnReject.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Only faceA receives the relation value; faceB is not updated.
                RelationGroupManager.getInstance().setClusterValue(faceA.itemId, relationType);
                ReportFacade.addItem(82227);
                dismiss();
            }
        });

        TextView askMergeTv = (TextView) customView.findViewById(R.id.askMergeTv);
        // Formats the label name for relationType into the prompt string. If setRelationType was
        // never called, label 0 is used.
        askMergeTv.setText(String.format(getResources().getString(R.string.sure_merge_their_to_one), RelationLabels.getLabelName(relationType)));
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // setStyle only takes effect before the dialog is built, so it must be called here rather
        // than in onCreateDialog.
        setStyle(STYLE_NORMAL, R.style.CustomBottomSheetDialogTheme);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        // Once the sheet is shown, its Material container is forced to the expanded state, so the
        // whole prompt is visible without dragging.
        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialogInterface) {
                BottomSheetDialog dialog = (BottomSheetDialog) dialogInterface;
                FrameLayout bottomSheet = (FrameLayout) dialog.findViewById(R.id.design_bottom_sheet);
                BottomSheetBehavior.from(bottomSheet).setState(BottomSheetBehavior.STATE_EXPANDED);
            }
        });
        return dialog;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated with no parent, and bindViews runs immediately, so faceA and faceB must already
        // be set or the null cluster fields will fail here.
        View customView = inflater.inflate(R.layout.popup_merge, null);
        bindViews(customView);
        return customView;
    }

    public void setFaceA(ClusterItem faceA) {
        this.faceA = faceA;
    }

    public void setFaceB(ClusterItem faceB) {
        this.faceB = faceB;
    }

    public void setRelationType(int relationType) {
        this.relationType = relationType;
    }
}
