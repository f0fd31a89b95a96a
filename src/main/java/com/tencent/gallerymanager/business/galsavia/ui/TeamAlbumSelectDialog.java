/*
 * Bottom dialog that lists one team's albums and reports the album the user picks or creates.
 * AlbumSelectBuilder fills in the team, the callbacks and the activity before the dialog is shown.
 * initView reads teamInfoBean, so setTeamInfoBean must be called first. initView then builds the
 * list, and refreshData loads the team's albums from TeamAlbumManager into a TeamListAdapter in
 * album mode. Tapping an album, or creating one successfully through an input dialog, passes it to
 * selectCallback. The change-team link runs onChangeTeamClick, and each of these paths dismisses
 * the dialog.
 */
package com.tencent.gallerymanager.business.galsavia.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.tencent.gallerymanager.R;
import com.tencent.gallerymanager.analytics.report.ReportFacade;
import com.tencent.gallerymanager.business.galsavia.bean.TeamAlbumInfoBean;
import com.tencent.gallerymanager.business.galsavia.bean.TeamInfoBean;
import com.tencent.gallerymanager.team.TeamAlbumManager;
import com.tencent.gallerymanager.galsavia.api.GalsaViaApi;
import com.tencent.gallerymanager.upload.convert.GalsaViaMapper;
import com.tencent.gallerymanager.ui.callback.ViewClickCallback;
import com.tencent.gallerymanager.ui.dialog.Base.DialogManager;
import com.tencent.gallerymanager.ui.dialog.InputDialog;
import com.tencent.gallerymanager.ui.view.BaseBottomDialog;
import com.tencent.gallerymanager.util.ToastUtils;

import java.util.ArrayList;

public class TeamAlbumSelectDialog extends BaseBottomDialog implements View.OnClickListener {
    private static final String TAG = "TeamAlbumSelectDialog";
    /**
     * Multiplied by the item-height dimension to give the height threshold used in
     * setMeasuredDimension.
     */
    private static final int MAX_SHOW_ITEM = 4;
    /**
     * Optional; each call site checks it for null before calling onSelect.
     */
    private ItemSelectCallback<TeamAlbumInfoBean> selectCallback;
    private TeamInfoBean teamInfoBean;
    private TeamListAdapter mAdapter;
    private TextView mTeamName;
    private TextView mChangeTeam;
    private RecyclerView mRecyclerView;
    private View mDivider;
    /**
     * Set only by the builder. createTeamAlbum uses it for string resources, for the input dialog
     * and to post the failure tip to the UI thread.
     */
    private Activity mActivity;
    private View mViewCreateAlbum;
    private TextView mTextViewNewAlbum;
    private ImageView mImageViewNewAlbum;
    /**
     * Optional action; it runs before the dialog dismisses when the change-team link is tapped.
     */
    private Runnable onChangeTeamClick;

    private ViewClickCallback itemClickListener = new ViewClickCallback() {

        @Override
        public void onItemClick(View view, int position) {
            Object item = mAdapter.getItem(position);
            // The report event is recorded on every tap, even when getItem returns null for an
            // out-of-range position. In that case the instanceof check fails and the dialog stays
            // open.
            ReportFacade.addItem(85108);
            if (item != null && item instanceof TeamAlbumInfoBean) {
                if (selectCallback != null) {
                    selectCallback.onSelect((TeamAlbumInfoBean) item);
                }
                dismiss();
            }
        }
    };

    /**
     * The builder creates the dialog at once, and each setter writes straight into that instance.
     * Calling build twice returns the same dialog.
     */
    public static class AlbumSelectBuilder {
        private TeamAlbumSelectDialog dialog;

        public AlbumSelectBuilder(Activity activity) {
            dialog = new TeamAlbumSelectDialog(activity);
            dialog.mActivity = activity;
        }

        public TeamAlbumSelectDialog build() {
            return dialog;
        }

        public AlbumSelectBuilder setTeamInfoBean(@NonNull TeamInfoBean teamInfoBean) {
            dialog.teamInfoBean = teamInfoBean;
            return this;
        }

        public AlbumSelectBuilder setSelectCallback(ItemSelectCallback<TeamAlbumInfoBean> callback) {
            dialog.selectCallback = callback;
            return this;
        }

        public AlbumSelectBuilder setOnChangeTeamClick(Runnable onChangeTeamClick) {
            dialog.onChangeTeamClick = onChangeTeamClick;
            return this;
        }
    }

    /**
     * Private, so instances come only from AlbumSelectBuilder, which also supplies mActivity.
     */
    private TeamAlbumSelectDialog(Context context) {
        super(context);
    }

    /**
     * Does nothing when no team is set. Otherwise setItems replaces every row. It needs mAdapter,
     * so it may only run after initView has created it.
     */
    private void refreshData() {
        if (null != teamInfoBean) {
            ArrayList<TeamAlbumInfoBean> albums = TeamAlbumManager.getInstance().getTeamAlbums(teamInfoBean.teamId);
            mAdapter.setItems(albums);
        }
    }

    @Override
    protected void initView() {
        mTeamName = findViewById(R.id.tv_team_name);
        mChangeTeam = findViewById(R.id.tv_change_team);
        mChangeTeam.setOnClickListener(this);

        mViewCreateAlbum = findViewById(R.id.layout_create_album);
        mViewCreateAlbum.setOnClickListener(this);
        mTextViewNewAlbum = findViewById(R.id.tv_album_name);
        mImageViewNewAlbum = findViewById(R.id.img_album);

        mTextViewNewAlbum.setText(R.string.share_mini_group_create);
        //设置padding
        int padding = getContext().getResources()
                .getDimensionPixelSize(R.dimen.add_to_img_padding);
        mImageViewNewAlbum.setPadding(padding, padding, padding, padding);
        mImageViewNewAlbum.setBackground(getContext().getDrawable(R.drawable.btn_add_corner_shape));
        mImageViewNewAlbum.setImageResource(R.mipmap.icon_add_album);

        //分割线
        mDivider = findViewById(R.id.add_divider);

        // Reads teamInfoBean without a check, which is why the builder's setTeamInfoBean must run
        // before initView.
        mTeamName.setText(teamInfoBean.teamName);
        mRecyclerView = findViewById(R.id.rv_team_album);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext(), RecyclerView.VERTICAL,
                false) {
            @Override
            public void onItemsChanged(@NonNull RecyclerView recyclerView) {
                super.onItemsChanged(recyclerView);
            }

            @Override
            public void onLayoutCompleted(RecyclerView.State state) {
                super.onLayoutCompleted(state);
                // The divider above the list shows only when at least one row is laid out.
                // INVISIBLE rather than GONE keeps its space when the list is empty.
                if (mDivider != null) {
                    if (getChildCount() > 0) {
                        mDivider.setVisibility(View.VISIBLE);
                    } else {
                        mDivider.setVisibility(View.INVISIBLE);
                    }
                }
            }

            @Override
            public void setMeasuredDimension(int widthSize, int heightSize) {
                // max is the add_to_item_height dimension times 4; for example, 60px gives 240. A
                // height at or below max is passed through unchanged, and a larger one is replaced
                // by a spec built from max.
                int max = (int) (getContext().getResources().getDimension(R.dimen.add_to_item_height) *
                        MAX_SHOW_ITEM);
                super.setMeasuredDimension(widthSize, heightSize > max ? View.MeasureSpec.makeMeasureSpec(max,
                        View.MeasureSpec.AT_MOST) : heightSize);
            }
        };
        mRecyclerView.setLayoutManager(layoutManager);
        // Created before refreshData, which fills it. itemClickListener reads mAdapter when a row
        // is tapped.
        mAdapter = new TeamListAdapter(getContext(), TeamListAdapter.VIEW_TYPE_ALBUM, itemClickListener);
        // 分割线
        DividerItemDecoration decoration = new DividerItemDecoration(getContext(),
                LinearLayoutManager.VERTICAL);
        decoration.setDrawable(new ColorDrawable(Color.parseColor("#E0E0E0")));
        mRecyclerView.addItemDecoration(decoration);
        mRecyclerView.setAdapter(mAdapter);
        refreshData();
    }

    @Override
    protected int getContentViewId() {
        return R.layout.dialog_team_album_select_layout;
    }

    @Override
    public void onClick(View v) {
        // Both views registered this listener in initView; any other id is ignored.
        switch (v.getId()) {
            case R.id.layout_create_album:
                ReportFacade.addItem(85106);
                createTeamAlbum();
                break;
            case R.id.tv_change_team:
                if (onChangeTeamClick != null) {
                    onChangeTeamClick.run();
                }
                dismiss();
                break;
            default:
                break;
        }
    }


    /**
     * Opens an InputDialog for a new album name in the current team. The handler labelled ok is
     * registered as the negative button and cancel as the positive one. Both casts to InputDialog
     * rely on createDialog returning that type.
     */
    private void createTeamAlbum() {
        final String title = mActivity.getResources().getString(R.string.add_photo_to_cloud_new_album_name);
        final String albumName = mActivity.getResources().getString(R.string.add_photo_to_cloud_input_new_album_name);

        DialogManager.DialogBuilder builder = new DialogManager.DialogBuilder(mActivity, mActivity.getClass());
        builder.setTitle(title);
        builder.setContentText(albumName);
        builder.setNegativeButton(R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                String name = ((InputDialog) dialog).getInputText();
                // An empty or blank name shows a tip and sends no request.
                if (TextUtils.isEmpty(name) || TextUtils.isEmpty(name.trim())) {
                    ToastUtils.showBottomTipByRes(R.string.album_name_null, ToastUtils.TipType.TYPE_ORANGE);
                    return;
                }

                // Only the trimmed name is sent; for example, "  Trip " becomes "Trip".
                name = name.trim();
                // The account info is copied with this team's id, so the album is created in this
                // team. A result code of 0 records a report event and passes the new album to
                // selectCallback. Any other code shows a failure tip, posted to the UI thread.
                TeamAlbumManager.getInstance().fetchTeamAlbum(GalsaViaMapper.copyAccountWithTeam(TeamAlbumManager.getInstance().getAccountInfo(), teamInfoBean.teamId), name, new GalsaViaApi.ResultCallback<TeamAlbumInfoBean>() {
                    @Override
                    public void onResult(int code, TeamAlbumInfoBean TeamAlbumInfo) {
                        if (code == 0) {
                            ReportFacade.addItem(85107);
                            if (selectCallback != null) {
                                selectCallback.onSelect(TeamAlbumInfo);
                            }
                        } else {
                            mActivity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    ToastUtils.showBottomTip("创建团队相册失败", ToastUtils.TipType.TYPE_ORANGE);
                                }
                            });
                        }
                    }
                });
                // Dismissal follows the fetchTeamAlbum call regardless of the result code
                // delivered to onResult.
                TeamAlbumSelectDialog.this.dismiss();
            }
        });
        builder.setPositiveButton(R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        // The value 15 given to createDialog matches the length limit applied to the name field
        // below; a pasted 20-character name is cut to 15.
        Dialog d = builder.createDialog(15);
        /** 限制相册名输入字数 */
        InputFilter[] filters = {new InputFilter.LengthFilter(15)};
        ((InputDialog) d).getInput().setFilters(filters);
        d.show();
    }
}
