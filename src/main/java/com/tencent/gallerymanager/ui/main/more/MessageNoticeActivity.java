/*
 * Lists notices from MessageNoticeManager and opens a tapped notice in a web view. Each resume
 * redraws from the manager's current list and then requests an update; the result arrives as an
 * UpdateEvent, which redraws again and records whether loading failed. mVisible tracks the resumed
 * state, so notices are marked read only while the screen is showing. The empty view also reports
 * loading or failure and becomes a retry button after a failure. The activity stays registered on
 * EventBus from onCreate to onDestroy, and a matching login event clears the list and closes it.
 */
package com.tencent.gallerymanager.ui.main.more;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.tencent.gallerymanager.R;
import com.tencent.gallerymanager.business.notification.MessageNoticeManager;
import com.tencent.gallerymanager.config.ServerConfig;
import com.tencent.gallerymanager.event.LoginEvent;
import com.tencent.gallerymanager.ui.base.BaseFragmentTintBarActivity;
import com.tencent.gallerymanager.ui.main.webview.SecureWebViewActivity;
import com.tencent.gallerymanager.util.ToastUtil;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class MessageNoticeActivity extends BaseFragmentTintBarActivity {
    /**
     * The adapter reads this list directly; it is refilled in place, and each change is followed
     * by notifyDataSetChanged.
     */
    private final List<MessageNoticeManager.Notice> mNotices = new ArrayList<>();
    private RecyclerView mRecyclerView;
    private TextView mEmptyView;
    private NoticeAdapter mAdapter;
    /**
     * True between onResume and onPause; it decides whether refreshList marks notices as read and
     * whether a load failure shows a toast.
     */
    private boolean mVisible;
    /**
     * Holds the outcome of the latest UpdateEvent; it selects the failure text and makes the empty
     * view tappable.
     */
    private boolean mLoadFailed;

    public static void start(Context context) {
        Intent intent = new Intent(context, MessageNoticeActivity.class);
        // Starting an activity from a non-Activity context needs FLAG_ACTIVITY_NEW_TASK, because
        // that context has no task to join.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_message_notice);
        findViewById(R.id.topbar_back_btn).setOnClickListener(this::onBackClick);
        mRecyclerView = findViewById(R.id.rv_message_notice);
        mEmptyView = findViewById(R.id.tv_message_notice_empty);
        // The retry tap only takes effect while the view is clickable, which refreshList allows
        // only when nothing is loading and the last load failed.
        mEmptyView.setOnClickListener(v -> MessageNoticeManager.requestUpdate());
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        mAdapter = new NoticeAdapter();
        mRecyclerView.setAdapter(mAdapter);
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        mVisible = true;
        // The cached list is shown at once; the update requested next is delivered later through
        // onMessageUpdate.
        refreshList();
        MessageNoticeManager.requestUpdate();
    }

    @Override
    protected void onPause() {
        mVisible = false;
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    @Subscribe(priority = 10, threadMode = ThreadMode.MAIN)
    public void onMessageUpdate(MessageNoticeManager.UpdateEvent event) {
        if (isFinishing() || isDestroyed()) {
            return;
        }
        mLoadFailed = !event.success;
        refreshList();
        // The toast is shown only over a non-empty list, because an empty list already shows the
        // failure text in the empty view.
        if (mVisible && mLoadFailed && !mNotices.isEmpty()) {
            ToastUtil.showTextRes(R.string.message_notice_load_failed, ToastUtil.TipType.TYPE_ORANGE);
        }
    }

    /**
     * Priority 1001 means this subscriber receives LoginEvent before lower-priority subscribers
     * do.
     */
    @Subscribe(priority = 1001, threadMode = ThreadMode.MAIN)
    public void onLoginEvent(LoginEvent event) {
        // For types 200 and 201 the list is emptied, mVisible is cleared so nothing more is marked
        // read, and the screen closes; other types are ignored.
        if (event.getType() == 200 || event.getType() == 201) {
            mVisible = false;
            mNotices.clear();
            mAdapter.notifyDataSetChanged();
            finish();
        }
    }

    private void onBackClick(View view) {
        finish();
    }

    private void refreshList() {
        mNotices.clear();
        mNotices.addAll(MessageNoticeManager.getNotices(this));
        mAdapter.notifyDataSetChanged();
        boolean empty = mNotices.isEmpty();
        boolean loading = MessageNoticeManager.isLoading();
        // Loading takes precedence: loading shows the loading text, a failure with no load running
        // shows the failure text, and otherwise the empty text appears.
        mEmptyView.setText(loading ? R.string.loading : mLoadFailed ? R.string.message_notice_load_failed : R.string.message_notice_empty);
        mEmptyView.setClickable(!loading && mLoadFailed);
        mEmptyView.setVisibility(empty ? View.VISIBLE : View.GONE);
        mRecyclerView.setVisibility(empty ? View.GONE : View.VISIBLE);
        // An update that arrives while the screen is paused does not mark notices read; they are
        // marked on the refresh in the next onResume.
        if (mVisible) {
            MessageNoticeManager.markAsRead(mNotices);
        }
    }

    private void openNotice(MessageNoticeManager.Notice item) {
        if (!MessageNoticeManager.isValid(item)) {
            ToastUtil.showText(getString(R.string.message_notice_invalid), ToastUtil.TipType.TYPE_ORANGE);
            return;
        }
        // The URL comes from ServerConfig rather than from the item; only the title varies,
        // falling back to the vip_notice string when it is empty.
        SecureWebViewActivity.launch(this, 0, TextUtils.isEmpty(item.title) ? getString(R.string.vip_notice) : item.title, ServerConfig.getNoticeUrl());
    }

    private static class NoticeViewHolder extends RecyclerView.ViewHolder {
        final TextView timeView;
        final TextView titleView;
        final TextView bodyView;
        final View badgeView;

        NoticeViewHolder(@NonNull View itemView) {
            super(itemView);
            timeView = itemView.findViewById(R.id.tv_notice_time);
            titleView = itemView.findViewById(R.id.tv_notice_title);
            bodyView = itemView.findViewById(R.id.tv_notice_body);
            badgeView = itemView.findViewById(R.id.v_notice_badge);
        }
    }

    private class NoticeAdapter extends RecyclerView.Adapter<NoticeViewHolder> {
        @NonNull
        @Override
        public NoticeViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_message_notice, parent, false);
            return new NoticeViewHolder(itemView);
        }

        @Override
        public void onBindViewHolder(@NonNull NoticeViewHolder holder, int position) {
            // Indexing mNotices by position depends on every change to the list being followed by
            // notifyDataSetChanged.
            MessageNoticeManager.Notice item = mNotices.get(position);
            boolean hasTime = !TextUtils.isEmpty(item.time);
            holder.timeView.setText(hasTime ? item.time : "");
            holder.timeView.setVisibility(hasTime ? View.VISIBLE : View.GONE);
            holder.titleView.setText(TextUtils.isEmpty(item.title) ? getString(R.string.vip_notice) : item.title);
            holder.bodyView.setText(TextUtils.isEmpty(item.content) ? "" : item.content);
            holder.bodyView.setVisibility(TextUtils.isEmpty(item.content) ? View.GONE : View.VISIBLE);
            holder.badgeView.setVisibility(item.unread ? View.VISIBLE : View.GONE);
            // The listener is set on every bind because recycled holders must point at the item
            // now shown.
            holder.itemView.setOnClickListener(v -> openNotice(item));
        }

        @Override
        public int getItemCount() {
            return mNotices.size();
        }
    }
}
