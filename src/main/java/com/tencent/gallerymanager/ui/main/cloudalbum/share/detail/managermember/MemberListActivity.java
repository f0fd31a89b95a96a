package com.tencent.gallerymanager.ui.main.cloudalbum.share.detail.managermember;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.tencent.gallerymanager.R;
import com.tencent.gallerymanager.ui.base.BaseFragmentTintBarActivity;

/**
 * Members of one shared album (route "memberlist"): MemberListViewModel loads them, the title bar
 * button asks it for an invite code, and MemberListAdapter shows the rows.
 */
public class MemberListActivity extends BaseFragmentTintBarActivity {

    private static final String EXTRA_UIN = "extra_uin";
    private static final String EXTRA_ALBUM_ID = "extra_album_id";

    public static void start(Context context, long uin, int albumId) {
        Intent intent = new Intent(context, MemberListActivity.class);
        intent.putExtra(EXTRA_UIN, uin);
        intent.putExtra(EXTRA_ALBUM_ID, albumId);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_member_list);
        final long uin = getIntent().getLongExtra(EXTRA_UIN, 0L);
        final int albumId = getIntent().getIntExtra(EXTRA_ALBUM_ID, 0);

        MemberListViewModel viewModel = new ViewModelProvider(this, new ViewModelProvider.Factory() {
            @NonNull
            @Override
            @SuppressWarnings("unchecked")
            public <T extends ViewModel> T create(@NonNull Class<T> modelClass) {
                return (T) new MemberListViewModel(getApplication(), uin, albumId);
            }
        }).get(MemberListViewModel.class);

        ((TextView) findViewById(R.id.main_title_tv)).setText(R.string.cloud_album_manager_member_title);
        findViewById(R.id.main_title_back_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        findViewById(R.id.tv_right).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                viewModel.invitedMember();
            }
        });

        final MemberListAdapter adapter = new MemberListAdapter(viewModel);
        RecyclerView list = findViewById(R.id.rv_content);
        list.setLayoutManager(new LinearLayoutManager(this));
        list.setAdapter(adapter);

        final View loading = findViewById(R.id.loading_layout);
        viewModel.isLoading().observe(this, isLoading ->
                loading.setVisibility(Boolean.TRUE.equals(isLoading) ? View.VISIBLE : View.GONE));
        viewModel.getMemberList().observe(this, members -> {
            adapter.getItems().clear();
            if (members != null) {
                adapter.getItems().addAll(members);
            }
            adapter.notifyDataSetChanged();
        });
    }
}
