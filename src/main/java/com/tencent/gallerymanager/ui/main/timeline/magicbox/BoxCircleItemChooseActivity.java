/*
 * Shows a grid of circle items passed in through the launching intent and returns the index of the
 * tapped item to the caller. start() packs the item list and a MagicBoxView.ViewState into a
 * Bundle under "circleData" and "stateKey" and launches this activity for a result. onCreate
 * unpacks them in parseIntentData() before initViews() builds a four-column grid, hands the list
 * to a MagicBoxAdapter and picks a title from the state. Tapping a circle sets RESULT_OK with its
 * position under "pos" and finishes. The back icon finishes without setting a result.
 */
package com.tencent.gallerymanager.ui.main.timeline.magicbox;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.RecyclerView;

import com.tencent.gallerymanager.R;
import com.tencent.gallerymanager.glide.GlideImageLoader;
import com.tencent.gallerymanager.ui.base.BaseFragmentTintBarActivity;
import com.tencent.gallerymanager.ui.components.twowayview.NCGridLayoutManager;
import com.tencent.gallerymanager.ui.view.GridSpacingDecoration3;

import java.util.ArrayList;

public class BoxCircleItemChooseActivity extends BaseFragmentTintBarActivity implements View.OnClickListener {

    private static final String TAG = BoxCircleItemChooseActivity.class.getSimpleName();

    private RecyclerView recyclerView;
    private MagicBoxAdapter adapter;
    private GlideImageLoader imageLoader;

    /**
     * Items handed over by start(). Stays null when the intent carries no extras, and is given to
     * the adapter as it is.
     */
    private ArrayList<CircleItem> circleData;
    /**
     * The MagicBoxView tab that opened this screen. It is only used to pick the title.
     */
    private MagicBoxView.ViewState viewState;

    private ImageView backView;
    private TextView titleView;

    //------------Lifecycle start------------

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_box_circle);
        // Must run before initViews(), which gives circleData to the adapter and reads viewState
        // for the title.
        parseIntentData();
        initViews();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    //------------Lifecycle end  ------------

    @SuppressWarnings("unchecked")
    private void parseIntentData() {
        try {
            Bundle bundle = getIntent().getExtras();
            if (bundle != null) {
                // These keys must match the ones written in start().
                circleData = (ArrayList<CircleItem>) bundle.getSerializable("circleData");
                viewState = (MagicBoxView.ViewState) bundle.getSerializable("stateKey");
            }
        } catch (Exception e) {
            e.getMessage();
        }
    }

    private void initViews() {
        titleView = (TextView) findViewById(R.id.tv_top_bar_title);

        backView = (ImageView) findViewById(R.id.iv_back);
        backView.setOnClickListener(this);

        imageLoader = new GlideImageLoader(this);

        recyclerView = (RecyclerView) findViewById(R.id.rv_photo_show);
        adapter = new MagicBoxAdapter(this, imageLoader);

        /** 设置RecyclerView */
        NCGridLayoutManager layoutManager = new NCGridLayoutManager(this, 4);
        // Span count is 4, so each row holds four circles.
        layoutManager.setModuleName("box_circle_show_layout_manager");
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);
        recyclerView.addItemDecoration(new GridSpacingDecoration3(false, 30, true));
        recyclerView.setItemAnimator(new DefaultItemAnimator());

        adapter.setItems(circleData);
        /** 设置监听 */
        setItemListener();

        // set title if need
        updateTitle();
    }

    /**
     * Launches the chooser for a result with request code 50000, and MagicBoxView.onActivityResult
     * reads the returned "pos". Both values go into the Bundle as Serializable: ArrayList and
     * enums already are, and CircleItem implements Serializable.
     */
    public static void start(Activity activity, ArrayList<CircleItem> circleData, MagicBoxView.ViewState state) {
        try {
            Intent intent = new Intent(activity, BoxCircleItemChooseActivity.class);
            Bundle bundle = new Bundle();
            bundle.putSerializable("circleData", circleData);
            bundle.putSerializable("stateKey", state);
            intent.putExtras(bundle);
            activity.startActivityForResult(intent, 50000);
        } catch (Exception e) {
            e.getMessage();
        }
    }

    private void setItemListener() {
        adapter.setOnPhotoClickListener(new MagicBoxAdapter.OnPhotoClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                if (view.getId() == R.id.iv_photo_circle) {
                    // The item is marked selected here, but the caller also re-selects the
                    // returned position on its own circle adapter.
                    adapter.setSelected(position, true);
                    // The position is an index into the list passed to start(). The caller uses it
                    // directly as an index into its own per-tab data.
                    setResult(RESULT_OK, new Intent().putExtra("pos", position));
                    finish();
                }
            }

            @Override
            public void onMoreClick() {
            }
        });
    }

    private void updateTitle() {
        // A null state or VIEW_STATE_ALL keeps the layout's default title.
        if (viewState == MagicBoxView.ViewState.VIEW_STATE_PEOPLE) {
            titleView.setText(R.string.select_people_photo);
        } else if (viewState == MagicBoxView.ViewState.VIEW_STATE_LOCATION) {
            titleView.setText(R.string.select_location_photo);
        } else if (viewState == MagicBoxView.ViewState.VIEW_STATE_CLASSIFY) {
            titleView.setText(R.string.select_classify_photo);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                // The result is left unset, so the caller gets null data.
                // MagicBoxView.onActivityResult only acts on non-null data, so nothing changes
                // there.
                finish();
                break;
            default:
        }
    }

}
