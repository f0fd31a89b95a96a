package com.tencent.gallerymanager.ui.main.story.video;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.tencent.gallerymanager.R;
import com.tencent.gallerymanager.ui.base.BaseFragmentTintBarActivity;
import com.tencent.gallerymanager.ui.main.story.video.object.StoryVideoPiece;

import java.util.ArrayList;

/**
 * Changes the photos of a story video (PhotoVideoActivity's tv_change_photo): shows the video's
 * pieces, a tap takes a piece out, and done hands the remaining list back under "list" with
 * RESULT_OK (request code 1). Back cancels, and the video keeps its pieces.
 */
public class VideoPhotoChangeActivity extends BaseFragmentTintBarActivity implements View.OnClickListener {

    private int storyId;
    private int albumId;
    private ArrayList<StoryVideoPiece> pieces;
    private PieceAdapter adapter;

    public static void start(Activity activity, int storyId, int albumId, ArrayList<StoryVideoPiece> pieces) {
        Intent intent = new Intent(activity, VideoPhotoChangeActivity.class);
        intent.putExtra("storyId", storyId);
        intent.putExtra("albumId", albumId);
        intent.putParcelableArrayListExtra("list", pieces);
        activity.startActivityForResult(intent, 1);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        storyId = intent.getIntExtra("storyId", 0);
        albumId = intent.getIntExtra("albumId", 0);
        pieces = intent.getParcelableArrayListExtra("list");
        if (pieces == null) {
            pieces = new ArrayList<>();
        }

        setContentView(R.layout.activity_video_photo_change);
        ((TextView) findViewById(R.id.main_title_tv)).setText(R.string.routes_video_photo_change_title);
        findViewById(R.id.main_title_back_btn).setOnClickListener(this);
        findViewById(R.id.btn_ok).setOnClickListener(this);
        RecyclerView recyclerView = (RecyclerView) findViewById(R.id.rv_content);
        recyclerView.setLayoutManager(new GridLayoutManager(this, 3));
        adapter = new PieceAdapter();
        recyclerView.setAdapter(adapter);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.main_title_back_btn) {
            setResult(Activity.RESULT_CANCELED);
            finish();
        } else if (id == R.id.btn_ok) {
            // A video needs at least one photo: an empty list is not handed back.
            if (pieces.isEmpty()) {
                setResult(Activity.RESULT_CANCELED);
            } else {
                Intent data = new Intent();
                data.putExtra("storyId", storyId);
                data.putExtra("albumId", albumId);
                data.putParcelableArrayListExtra("list", pieces);
                setResult(Activity.RESULT_OK, data);
            }
            finish();
        }
    }

    private class PieceAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            ImageView imageView = new ImageView(parent.getContext());
            int size = parent.getResources().getDisplayMetrics().widthPixels / 3;
            imageView.setLayoutParams(new RecyclerView.LayoutParams(size, size));
            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            return new RecyclerView.ViewHolder(imageView) {
            };
        }

        @Override
        public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
            ImageView imageView = (ImageView) holder.itemView;
            Glide.with(imageView).load(pieces.get(position).path).into(imageView);
            imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int pos = holder.getBindingAdapterPosition();
                    if (pos != RecyclerView.NO_POSITION) {
                        pieces.remove(pos);
                        notifyItemRemoved(pos);
                    }
                }
            });
        }

        @Override
        public int getItemCount() {
            return pieces.size();
        }
    }
}
