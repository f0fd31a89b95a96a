package com.tencent.gallerymanager.ui.main.moment.imagecut;

import android.app.Activity;
import android.content.Intent;
import android.graphics.RectF;
import android.os.Bundle;
import android.util.Pair;
import android.view.View;

import com.tencent.gallerymanager.R;
import com.tencent.gallerymanager.model.AbsImageInfo;
import com.tencent.gallerymanager.ui.base.BaseFragmentTintBarActivity;

/**
 * Picks the part of a video that fills one slot of a moment template: the slot's length is fixed
 * (the template's), the user moves it along the video (VideoEditTimeChoseView). The result carries
 * the slot position, the chosen start and duration (ms) and the crop rects it was opened with.
 * The extra keys match MomentTemplatePhotoSelectActivity's onActivityResult (request 104).
 */
public class VideoEditActivity extends BaseFragmentTintBarActivity implements View.OnClickListener {
    private AbsImageInfo imageInfo;
    private int position = -1;
    private int videoDurationSec;
    private int clipDurationMs;
    private RectF posInCrop;
    private RectF posInOriginal;
    private VideoEditTimeChoseView timeChoseView;

    public static void start(Activity context, int requestCode, AbsImageInfo imageInfo, int position,
                             int videoDurationSec, int clipDurationMs, RectF cropRatio, RectF originalRatio) {
        Intent intent = new Intent(context, VideoEditActivity.class);
        intent.putExtra("key_image", imageInfo);
        intent.putExtra("KEY_POSITION", position);
        intent.putExtra("key_video_duration", videoDurationSec);
        intent.putExtra("key_duration_time", clipDurationMs);
        intent.putExtra("key_pos_in_crop", cropRatio);
        intent.putExtra("key_pos_in_original", originalRatio);
        context.startActivityForResult(intent, requestCode);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        if (intent != null) {
            imageInfo = intent.getParcelableExtra("key_image");
            position = intent.getIntExtra("KEY_POSITION", -1);
            videoDurationSec = intent.getIntExtra("key_video_duration", 0);
            clipDurationMs = intent.getIntExtra("key_duration_time", 0);
            posInCrop = intent.getParcelableExtra("key_pos_in_crop");
            posInOriginal = intent.getParcelableExtra("key_pos_in_original");
        }
        if (imageInfo == null) {
            finish();
            return;
        }
        setContentView(R.layout.activity_moment_video_edit);
        findViewById(R.id.iv_close).setOnClickListener(this);
        findViewById(R.id.iv_ok).setOnClickListener(this);
        timeChoseView = findViewById(R.id.time_chose_view);
        int duration = clipDurationMs > 0 ? clipDurationMs : videoDurationSec * 1000;
        timeChoseView.setData(imageInfo, 0, duration);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.iv_close) {
            setResult(RESULT_CANCELED);
            finish();
        } else if (id == R.id.iv_ok) {
            Pair<Integer, Integer> time = timeChoseView.getTime();
            Intent data = new Intent();
            data.putExtra("KEY_POSITION", position);
            data.putExtra("key_start_time", time.first);
            data.putExtra("key_duration_time", time.second);
            data.putExtra("key_pos_in_crop", posInCrop);
            data.putExtra("key_pos_in_original", posInOriginal);
            setResult(RESULT_OK, data);
            finish();
        }
    }
}
