/*
 * Bottom dialog that lists the user's teams and returns the one tapped. TeamSelectBuilder supplies
 * the team list and the current team. refreshData wraps each team in a TeamInfoHolder, marks the
 * one whose id matches the current team as checked, and attaches the member info that
 * TeamAlbumManager returns for the account's unionId. Rows use a TeamListAdapter in team mode with
 * an inset divider. Only rows with cloudAlbum forward clicks, which pass the team to
 * selectCallback and dismiss the dialog.
 */
package com.tencent.gallerymanager.business.galsavia.ui;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.tencent.gallerymanager.R;
import com.tencent.gallerymanager.business.galsavia.bean.TeamInfoBean;
import com.tencent.gallerymanager.business.galsavia.bean.TeamInfoHolder;
import com.tencent.gallerymanager.team.TeamAlbumManager;
import com.tencent.gallerymanager.ui.callback.ViewClickCallback;
import com.tencent.gallerymanager.ui.view.BaseBottomDialog;
import com.tencent.gallerymanager.util.GalleryActionUtils;

import java.util.ArrayList;

public class TeamSelectDialog extends BaseBottomDialog {
    private static final String TAG = "TeamSelectDialog";
    /**
     * Used in setMeasuredDimension with the same threshold as the album dialog.
     */
    private static final int MAX_SHOW_ITEM = 4;
    private ItemSelectCallback<TeamInfoBean> selectCallback;
    private TeamInfoBean teamInfoBean;
    /**
     * When null, refreshData adds nothing and the list stays empty.
     */
    private ArrayList<TeamInfoBean> teamInfoBeans;
    private TeamListAdapter mAdapter;
    private RecyclerView mRecyclerView;
    private Activity mActivity;
    private ImageView mImageClose;
    private ViewClickCallback itemClickListener = new ViewClickCallback() {

        @Override
        public void onItemClick(View view, int position) {
            Object item = mAdapter.getItem(position);
            if (item != null && item instanceof TeamInfoHolder) {
                if (selectCallback != null) {
                    selectCallback.onSelect(((TeamInfoHolder) item).teamInfo);
                }
            }
            // Dismisses even when the item is null or not a TeamInfoHolder, unlike the album
            // dialog, which stays open.
            dismiss();
        }
    };

    public static class TeamSelectBuilder {
        private TeamSelectDialog dialog;

        public TeamSelectBuilder(Activity activity) {
            dialog = new TeamSelectDialog(activity);
            dialog.mActivity = activity;
        }

        public TeamSelectDialog build() {
            return dialog;
        }

        public TeamSelectBuilder setTeamInfoBeans(@NonNull ArrayList<TeamInfoBean> teamInfoBeans) {
            dialog.teamInfoBeans = teamInfoBeans;
            return this;
        }

        /**
         * refreshData reads this.teamInfoBean.teamId for every team, so a non-empty list needs
         * this set.
         */
        public TeamSelectBuilder setTeamInfoBean(TeamInfoBean teamInfoBean) {
            dialog.teamInfoBean = teamInfoBean;
            return this;
        }

        public TeamSelectBuilder setSelectCallback(ItemSelectCallback<TeamInfoBean> callback) {
            dialog.selectCallback = callback;
            return this;
        }

    }

    protected TeamSelectDialog(Context context) {
        super(context);
    }


    private void refreshData() {
        if (null != teamInfoBeans) {
            // Pre-sized to the number of teams, since exactly one holder is added per team.
            ArrayList<TeamInfoHolder> list = new ArrayList<>(teamInfoBeans.size());
            for (TeamInfoBean teamInfoBean : teamInfoBeans) {
                TeamInfoHolder teamInfoHolder = new TeamInfoHolder();
                // TextUtils.equals treats two null ids as equal, so a team with a null id matches
                // a current team whose id is also null.
                if (TextUtils.equals(teamInfoBean.teamId, this.teamInfoBean.teamId)) {
                    teamInfoHolder.checked = true;
                }
                teamInfoHolder.teamInfo = teamInfoBean;
                // The adapter later reads memberInfo.cloudAlbum, both when binding and on click,
                // to decide each row's style and whether it can be tapped.
                teamInfoHolder.memberInfo = TeamAlbumManager.getInstance().getTeamFile(teamInfoBean.teamId, TeamAlbumManager.getInstance().getAccountInfo().unionId);
                list.add(teamInfoHolder);
            }
            mAdapter.setItems(list);
        }
    }

    @Override
    protected void initView() {
        mImageClose = findViewById(R.id.img_close);
        mImageClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });
        mRecyclerView = findViewById(R.id.rv_team);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext(), RecyclerView.VERTICAL,
                false) {
            @Override
            public void onItemsChanged(@NonNull RecyclerView recyclerView) {
                super.onItemsChanged(recyclerView);
            }

            @Override
            public void onLayoutCompleted(RecyclerView.State state) {
                // Only delegates; this dialog has no divider view to toggle.
                super.onLayoutCompleted(state);
            }

            @Override
            public void setMeasuredDimension(int widthSize, int heightSize) {
                int max = (int) (getContext().getResources().getDimension(R.dimen.add_to_item_height) *
                        MAX_SHOW_ITEM);
                super.setMeasuredDimension(widthSize, heightSize > max ? View.MeasureSpec.makeMeasureSpec(max,
                        View.MeasureSpec.AT_MOST) : heightSize);
            }
        };
        mRecyclerView.setLayoutManager(layoutManager);
        mAdapter = new TeamListAdapter(getContext(), TeamListAdapter.VIEW_TYPE_TEAM, itemClickListener);
        // 分割线
        DividerItemDecoration decoration = new InsetDividerItemDecoration(getContext(),
                0, GalleryActionUtils.dpToPxNoActivity(17.0F));
        decoration.setDrawable(new ColorDrawable(Color.parseColor("#E0E0E0")));
        mRecyclerView.addItemDecoration(decoration);
        mRecyclerView.setAdapter(mAdapter);
        // Runs last because it fills mAdapter, which was created just above.
        refreshData();

    }


    @Override
    protected int getContentViewId() {
        return R.layout.dialog_team_select_layout;
    }

}
