package com.tencent.gallerymanager.ui.main.cloudalbum.share.main;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.tencent.gallerymanager.R;
import com.tencent.gallerymanager.ui.base.BaseFragmentTintBarActivity;
import com.tencent.gallerymanager.ui.main.cloudalbum.share.main.adapters.AddNewItemDelegate;
import com.tencent.gallerymanager.ui.main.cloudalbum.share.main.adapters.EmptyTitleAdapter;
import com.tencent.gallerymanager.ui.main.cloudalbum.share.main.adapters.NetworkErrorAdapter;
import com.tencent.gallerymanager.ui.main.cloudalbum.share.main.adapters.RecommendAlbumAdapter;
import com.tencent.gallerymanager.ui.main.cloudalbum.share.main.adapters.ShareListAlbumAdapter;
import com.tencent.gallerymanager.ui.main.cloudalbum.share.main.adapters.TitleItemDelegate;

import common.feed.list.FeedAdapter;

import kotlin.Unit;

/**
 * The shared-albums screen (route "sharemain"): the list ShareMainViewModel builds, one binder per
 * item class. The cached list shows first, then a fresh fetch replaces it.
 */
public class ShareMainActivity extends BaseFragmentTintBarActivity {

    private ShareMainViewModel viewModel;
    private final FeedAdapter adapter = new FeedAdapter();

    public static void start(Context context) {
        Intent intent = new Intent(context, ShareMainActivity.class);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    public static void startFrom(Context context) {
        start(context);
    }

    public static void launch(Context context) {
        start(context);
    }

    public static void openShareMain(Context context) {
        start(context);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_share_main);
        TextView title = findViewById(R.id.main_title_tv);
        title.setText(R.string.cloud_album_share_albums);
        findViewById(R.id.main_title_back_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        viewModel = new ViewModelProvider(this).get(ShareMainViewModel.class);

        ShareListAlbumAdapter albumBinder = new ShareListAlbumAdapter();
        albumBinder.setOnItemClick(position -> {
            viewModel.onItemClick(ShareMainActivity.this, position);
            return Unit.INSTANCE;
        });
        NetworkErrorAdapter errorBinder = new NetworkErrorAdapter();
        errorBinder.setOnRetryClick(() -> {
            viewModel.loadData(false);
            return Unit.INSTANCE;
        });
        adapter.register(ShareMainItem.class, albumBinder, 1);
        adapter.register(ShareAlbumsTitle.class, new TitleItemDelegate(), 2);
        adapter.register(ShareSwitchItem.class, new EmptyTitleAdapter(this), 3);
        adapter.register(ShareFooterItem.class, errorBinder, 4);
        adapter.register(ShareEmptyItem.class, new AddNewItemDelegate(this), 5);
        adapter.register(RecommendStoryItem.class, new RecommendAlbumAdapter(this), 6);

        RecyclerView list = findViewById(R.id.rv_content);
        list.setLayoutManager(new LinearLayoutManager(this));
        list.setAdapter(adapter);

        viewModel.loadData(true).observe(this, items -> adapter.setData(items));
        viewModel.loadData(false);
    }
}
