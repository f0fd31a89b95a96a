/*
 * Shows an ad video area as a white RelativeLayout: a muted, looping VideoView centered
 * horizontally, with a full-width cover ImageView on top of it. setVideo starts playback at once
 * and also waits for the first layout pass, after which resizeAndLoadCover sizes this view from
 * the picture's aspect ratio and loads the cover at that size. When the player is prepared,
 * message 1 sent to the handler hides the cover 300 ms later and uncovers the running video.
 */
package com.tencent.ep.commonAD.views.videostyleviews;

import android.content.Context;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.MediaController;
import android.widget.RelativeLayout;
import android.widget.VideoView;

import com.tencent.base.ad.AdDebug;
import com.tencent.ad.base.service.ServiceCenter;
import com.tencent.ad.base.service.api.image.ImageLoader;
import com.tencent.gallerymanager.util.DensityUtil;

public class VideoArea extends RelativeLayout {

    public static String TAG = "CommonAD-VideoArea";
    private VideoView videoView;
    private ImageView coverView;
    ImageLoader imageLoader = ServiceCenter.get(ImageLoader.class);

    /**
     * Needs the cover's measured width, and until that width is positive the call reposts itself
     * every 200 ms with no limit. A landscape or square picture keeps the width and scales the
     * height: width 1080 with a 1280x720 picture gives 1080*720/1280 = 607 after integer
     * truncation.
     */
    private void resizeAndLoadCover(final String videoUrl, final String imageUrl,
            final int picWidth, final int picHeight) {
        int realw = coverView.getMeasuredWidth();
        if (realw <= 0) {
            // 尚未完成测量，稍后重试
            coverView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    resizeAndLoadCover(videoUrl, imageUrl, picWidth, picHeight);
                }
            }, 200);
            return;
        }
        int realh = realw * picHeight / picWidth;
        setLayoutParams(new LayoutParams(realw, realh));
        // A portrait picture instead fixes the height at what DensityUtil.dip2px returns for 200
        // and scales the width. If that is 600, a 720x1280 picture gives a width of 600*720/1280 =
        // 337, while this view takes MATCH_PARENT width.
        if (picWidth < picHeight) {
            realh = DensityUtil.dip2px(getContext(), 200);
            realw = realh * picWidth / picHeight;
            setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, realh));
        }
        if (AdDebug.enabled) {
            String sl = "h:" + realh;
            String sw = "w:" + realw;
        }
        imageLoader.load(Uri.parse(imageUrl))
                .resize(realw, realh)
                .centerCrop()
                .into(coverView);

    }

    public VideoArea(Context context) {
        super(context);
        initViews(context);
    }

    /**
     * The cover is added second, so it draws over the video until it is hidden.
     */
    private void initViews(Context context) {
        videoView = new VideoView(context);
        coverView = new ImageView(context);

        LayoutParams vlp = new LayoutParams(LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT);
        vlp.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);

        addView(videoView, vlp);
        addView(coverView, new LayoutParams(LayoutParams.MATCH_PARENT,
                LayoutParams.WRAP_CONTENT));

        setBackgroundColor(Color.WHITE);
    }

    /**
     * No playback controls are shown: the controller is attached but GONE, and clicks on the video
     * are disabled.
     */
    private void playVideo(final String videoUrl) {
        videoView.setClickable(false);
        MediaController mediaController = new MediaController(getContext());
        mediaController.setVisibility(View.GONE);
        videoView.setMediaController(mediaController);
        videoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {

            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                return false;
            }
        });
        videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {

            @Override
            public void onPrepared(MediaPlayer mp) {
                // Volume and looping are set on the MediaPlayer passed to this callback. The 300
                // ms delay lets playback begin before the cover is removed.
                mp.setVolume(0, 0);
                mp.setLooping(true);
                Message msg = handler.obtainMessage(1);
                handler.sendMessageDelayed(msg, 300);

            }
        });
        videoView.setVideoURI(Uri.parse(videoUrl));
        videoView.start();
    }

    /**
     * Created without a Looper, so it dispatches on the thread that constructs this view; only
     * message 1 is acted on.
     */
    private Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            // 视频开始播放后隐藏封面
            if (msg.what == 1) {
                if (AdDebug.enabled) {
                    String tag = TAG;
                }
                coverView.setVisibility(View.GONE);
            }
        }

    };

    public void setVideo(final String videoUrl, final String imageUrl, final int picWidth,
            final int picHeight) {
        if (AdDebug.enabled) {
            String sv = "videoUrl:" + videoUrl;
            String si = "imageUrl:" + imageUrl;
            String sw = "picW:" + picWidth;
            String sh = "picH:" + picHeight;
        }
        // The listener removes itself on its first callback, so each setVideo call resizes and
        // loads the cover once. playVideo runs right away and does not wait for layout.
        coverView.getViewTreeObserver().addOnGlobalLayoutListener(
                new ViewTreeObserver.OnGlobalLayoutListener() {

                    @Override
                    public void onGlobalLayout() {
                        coverView.getViewTreeObserver()
                                .removeGlobalOnLayoutListener(this);

                        resizeAndLoadCover(videoUrl, imageUrl, picWidth, picHeight);
                    }
                });
        playVideo(videoUrl);
    }

}
