/*
 * Draws an animated voice-search button that moves between a text pill and a round ball through a
 * chain of view animations. collapseText shrinks the pill to ball size, the ball then grows from
 * zero, and two pulsing rings and three bouncing sticks run while listening. startLoading spins a
 * ring three times and then fades in a mic icon, and restoreText or resetAll expands back to the
 * pill showing the text given to setText. setState picks the visible child views from a bit mask,
 * and each Animation subclass changes layout params or alpha directly rather than using the
 * Transformation.
 */
package com.tencent.gallerymanager.ui.main.localsearch;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.Transformation;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.tencent.gallerymanager.R;
import com.tencent.gallerymanager.ui.view.ElasticInterpolator;
import com.tencent.gallerymanager.util.GalleryActionUtils;

public class VoiceButton extends RelativeLayout{

    /**
     * Ring diameters run from ballSize up to four times ballSize.
     */
    private float circleMaxSize;
    private float circleMinSize;
    private float stickMaxSize;
    private float stickMinSize;
    private int ballSize;
    private float micSize;

    private ImageView ballView;
    private ImageView circleView1;
    private ImageView circleView2;
    private ImageView loadingView;
    private ImageView stickView0;
    private ImageView stickView1;
    private ImageView stickView2;
    private ImageView micView;
    private View stickLayout;
    private TextView searchTextView;

    /**
     * Held until the text pill finishes expanding or restoreText(false) applies it.
     */
    private String pendingText;

    private Animation loadingAnim;
    private Animation circleAnim;
    private Animation stickAnim;
    private Animation expandAnim;
    private Animation collapseAnim;

    private Animation micAnim;

    private Animation ballGrowAnim;

    private int textFullWidth;
    private int textHeight;

    public VoiceButton(Context context) {
        this(context,null);
    }

    public VoiceButton(Context context, AttributeSet attrs) {
        this(context, attrs,0);
    }

    public VoiceButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews(context);
        // initViews must run first, because each animation's field initializers read layout params
        // from the inflated views; the size fields are still zero here and are read only when an
        // animation runs.
        initAnimations();

        ballSize = GalleryActionUtils.dpToPxNoActivity(70);
        micSize = GalleryActionUtils.dpToPxNoActivity(40);

        circleMaxSize = ballSize * 4;
        circleMinSize = ballSize;

        stickMaxSize = GalleryActionUtils.dpToPxNoActivity(20);
        stickMinSize = GalleryActionUtils.dpToPxNoActivity(10);

        // These overwrite the values initViews set, so the pill always uses 161dp by 40dp.
        textFullWidth = GalleryActionUtils.dpToPxNoActivity(161);
        textHeight = GalleryActionUtils.dpToPxNoActivity(40);

        ViewGroup.LayoutParams params = loadingView.getLayoutParams();

        // Makes the spinning ring 25dp wider than the ball in both directions, so it draws around
        // the ball.
        params.height = ballSize + GalleryActionUtils.dpToPxNoActivity(25);
        params.width = ballSize + GalleryActionUtils.dpToPxNoActivity(25);
        loadingView.requestLayout();
    }

    /**
     * Maps a state to a mask of FLAG_ bits and shows each child only when its bit is set. Hidden
     * children use INVISIBLE, so they keep their place in the layout; for example STATE_LOADING
     * gives 0x01 | 0x08 | 0x10, showing ball, sticks and loading ring.
     */
    private void setState(int states) {
        int flag = 0;
        // Idle also stops the ring animations, which repeat without end.
        if (states == STATE_IDLE) {
            flag = FLAG_TEXT;
            circleView1.clearAnimation();
            circleView2.clearAnimation();
        } else if (states == STATE_ICON) {
            flag = FLAG_BALL;
        } else if (states == STATE_LISTENING) {
            flag = FLAG_BALL | FLAG_STICK | FLAG_CIRCLE;
        } else if (states == STATE_LOADING) {
            flag = FLAG_BALL | FLAG_STICK | FLAG_LOADING;
        } else if (states == STATE_MIC) {
            // The loading ring is kept only while it shows, so micAnim fades it out.
            flag = FLAG_BALL | FLAG_MIC | (loadingView.getAlpha() > 0 ? FLAG_LOADING : 0);
        } else {
            flag = FLAG_TEXT;
        }
        ballView.setVisibility((flag & FLAG_BALL) != 0 ? VISIBLE : INVISIBLE);
        searchTextView.setVisibility((flag & FLAG_TEXT) != 0? VISIBLE : INVISIBLE);
        micView.setVisibility((flag & FLAG_MIC) != 0 ? VISIBLE : INVISIBLE);
        stickLayout.setVisibility((flag & FLAG_STICK) != 0 ? VISIBLE : INVISIBLE);
        loadingView.setVisibility((flag & FLAG_LOADING) != 0 ? VISIBLE : INVISIBLE);
        circleView1.setVisibility((flag & FLAG_CIRCLE) != 0 ? VISIBLE : INVISIBLE);
        circleView2.setVisibility((flag & FLAG_CIRCLE) != 0 ? VISIBLE : INVISIBLE);
        // Alpha follows the same bit, so a mic state that keeps the ring resets it to fully opaque
        // before micAnim fades it.
        loadingView.setAlpha((flag & FLAG_LOADING) != 0 ? 1f : 0f);
    }

    private static final int FLAG_BALL = 0x01;
    private static final int FLAG_TEXT = 0x01<<1;
    private static final int FLAG_MIC = 0x01<<2;
    private static final int FLAG_STICK = 0x01<<3;
    private static final int FLAG_LOADING = 0x01<<4;
    private static final int FLAG_CIRCLE = 0x01<<5;

    private static final int STATE_IDLE = 0;
    private static final int STATE_ICON = 1;
    private static final int STATE_LISTENING = 2;
    private static final int STATE_LOADING = 3;
    private static final int STATE_MIC = 4;

    /**
     * Returns two phases a half period apart on a quarter sine, each rising from 0 to 1. At 0.25
     * they are sin(pi/8) and sin(3pi/8), about 0.38 and 0.92.
     */
    private float[] computeSinePair(float percentage) {
        float[] result = new float[2];
        result[0] = (float) Math.sin(percentage * Math.PI / 2);
        result[1] = (float) Math.sin(((percentage < 0.5 ? percentage + 0.5f : percentage - 0.5f)) * Math.PI / 2);
        return result;
    }

    private void initAnimations() {
        loadingAnim =  new Animation() {
            @Override
            protected void applyTransformation(float interpolatedTime, Transformation t) {
                loadingView.setRotation(360 * interpolatedTime);
            }
        };
        loadingAnim.setInterpolator(new LinearInterpolator());
        loadingAnim.setDuration(200);
        loadingAnim.setRepeatMode(Animation.RESTART);
        // Two repeats give three 200ms turns, 600ms in all, with the ball unclickable until the
        // end.
        loadingAnim.setRepeatCount(2);
        loadingAnim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                ballView.setClickable(false);
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                ballView.setClickable(true);
                // Loading always ends by switching to the mic state.
                showMic(true);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });

        // Started only on circleView1 but resizes both rings, the second a half period behind.
        // With a 70dp ball each ring grows from 70dp to 280dp while its alpha falls as 1 minus its
        // phase.
        circleAnim = new Animation() {
            private RelativeLayout.LayoutParams params1 = (RelativeLayout.LayoutParams) circleView1.getLayoutParams();
            private RelativeLayout.LayoutParams params2 = (RelativeLayout.LayoutParams) circleView2.getLayoutParams();
            @Override
            protected void applyTransformation(float interpolatedTime, Transformation t) {
                float[] sine = computeSinePair(interpolatedTime);
                int size1 = (int) (circleMinSize + sine[0] * (circleMaxSize - circleMinSize));
                int size2 = (int) (circleMinSize + sine[1] * (circleMaxSize - circleMinSize));
                params1.width = size1;
                params1.height = size1;
                params2.width = size2;
                params2.height = size2;
                circleView1.requestLayout();
                circleView2.requestLayout();

                // Near the start of a cycle the ring is fully transparent instead of almost opaque
                // at its smallest size, so the restart jump is hidden; the second ring uses a
                // wider cutoff of 0.1.
                float alpha1 = sine[0] < 0.01 ? 0f : 1f - sine[0];
                circleView1.setAlpha(alpha1);

                float alpha2 = sine[1] < 0.1 ? 0f : 1f - sine[1];
                circleView2.setAlpha(alpha2);
            }
        };
        circleAnim.setInterpolator(new LinearInterpolator());
        circleAnim.setDuration(1000);
        circleAnim.setRepeatMode(Animation.RESTART);
        // Runs until setState(STATE_IDLE), startLoading or showMic stops it.
        circleAnim.setRepeatCount(Animation.INFINITE);

        // Started only on stickView0 but drives all three sticks. The outer two follow a triangle
        // wave and the middle one its inverse: at 0.5 the outer sticks are 20dp and the middle
        // 10dp, and at 0.25 all three are 15dp.
        stickAnim = new Animation() {
            private RelativeLayout.LayoutParams params0 = (RelativeLayout.LayoutParams) stickView0.getLayoutParams();
            private RelativeLayout.LayoutParams params1 = (RelativeLayout.LayoutParams) stickView1.getLayoutParams();
            private RelativeLayout.LayoutParams params2 = (RelativeLayout.LayoutParams) stickView2.getLayoutParams();
            @Override
            protected void applyTransformation(float interpolatedTime, Transformation t) {
                float real = interpolatedTime > 0.5 ? 2 - 2 * interpolatedTime : 2 * interpolatedTime;
                int size1 = (int) (stickMinSize + (stickMaxSize - stickMinSize) * real);
                int size2 = (int) (stickMinSize + (stickMaxSize - stickMinSize) * (1f - real));
                params0.height = size1;
                params2.height = size1;
                params1.height = size2;
                stickView0.requestLayout();
                stickView1.requestLayout();
                stickView2.requestLayout();
            }
        };
        stickAnim.setInterpolator(new LinearInterpolator());
        stickAnim.setDuration(500);
        stickAnim.setRepeatMode(Animation.RESTART);
        stickAnim.setRepeatCount(Animation.INFINITE);

        // Grows the pill from ball size to full size; the text stays empty while it grows and
        // pendingText is set when it ends.
        expandAnim = new Animation() {
            private RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) searchTextView.getLayoutParams();
            @Override
            protected void applyTransformation(float interpolatedTime, Transformation t) {
                params.width = (int) (ballSize + (textFullWidth - ballSize) * interpolatedTime);
                params.height = (int) (ballSize + (textHeight - ballSize) * interpolatedTime);
                searchTextView.requestLayout();
            }
        };
        expandAnim.setInterpolator(new ElasticInterpolator());
        expandAnim.setDuration(200);
        expandAnim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                searchTextView.setVisibility(VISIBLE);
                searchTextView.requestLayout();
                searchTextView.setText("");
                ballView.setVisibility(GONE);
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                searchTextView.setText(pendingText);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });

        // Shrinks the pill back to ball size, the reverse of expandAnim.
        collapseAnim = new Animation() {
            private RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) searchTextView.getLayoutParams();
            @Override
            protected void applyTransformation(float interpolatedTime, Transformation t) {
                params.width = (int) (textFullWidth + (ballSize - textFullWidth) * interpolatedTime);
                params.height = (int) (textHeight + (ballSize - textHeight) * interpolatedTime);
                searchTextView.requestLayout();
            }
        };
        // Grows the ball from zero to ballSize, and when it ends starts the listening rings and
        // sticks.
        ballGrowAnim = new Animation() {
            private RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) ballView.getLayoutParams();
            @Override
            protected void applyTransformation(float interpolatedTime, Transformation t) {
                params.width = (int) (ballSize * interpolatedTime);
                params.height = (int) (ballSize * interpolatedTime);
                ballView.requestLayout();
            }
        };
        ballGrowAnim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                startCircleAnimation();
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        ballGrowAnim.setDuration(300);
        ballGrowAnim.setInterpolator(new ElasticInterpolator());


        collapseAnim.setInterpolator(new LinearInterpolator());
        collapseAnim.setDuration(200);

        collapseAnim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                searchTextView.setVisibility(VISIBLE);
                searchTextView.setText("");
                ballView.setVisibility(GONE);
            }

            // Swaps the shrunken pill for the ball and starts the next link in the chain.
            @Override
            public void onAnimationEnd(Animation animation) {
                searchTextView.setVisibility(GONE);
                ballView.setVisibility(VISIBLE);
                ballView.startAnimation(ballGrowAnim);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });

        micAnim = new Animation() {
            private RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) micView.getLayoutParams();
            private ElasticInterpolator elastic = new ElasticInterpolator();
            @Override
            protected void applyTransformation(float interpolatedTime, Transformation t) {
                // Size uses the elastic curve while the mic and ring alphas cross-fade linearly,
                // so the ring has faded out when the mic reaches full opacity.
                float size = micSize * elastic.getInterpolation(interpolatedTime);
                params.width = (int) size;
                params.height = (int) size;
                micView.setAlpha(interpolatedTime);
                loadingView.setAlpha(1f - interpolatedTime);
                micView.requestLayout();
            }
        };
        micAnim.setInterpolator(new LinearInterpolator());
        micAnim.setDuration(200);
    }

    private void initViews(Context context) {
        // Provisional sizes; the constructor replaces both after initAnimations.
        textFullWidth = GalleryActionUtils.dpToPxNoActivity(161f);
        textHeight = context.getResources().getDimensionPixelSize(R.dimen.voice_button_text_height);

        LayoutInflater.from(context).inflate(R.layout.voice_button, this);
        loadingView = findViewById(R.id.iv_loading);
        ballView = findViewById(R.id.iv_circle_ball);
        circleView1 = findViewById(R.id.iv_circle_1);
        circleView2 = findViewById(R.id.iv_circle_2);
        stickView0 = findViewById(R.id.iv_stick_0);
        stickView1 = findViewById(R.id.iv_stick_1);
        stickView2 = findViewById(R.id.iv_stick_2);
        searchTextView = findViewById(R.id.tv_voice_search);
        micView = findViewById(R.id.iv_mic);
        stickLayout = findViewById(R.id.rl_3_stick);
    }

    /**
     * Spins the ring over the ball and sticks, then loadingAnim's end handler shows the mic.
     */
    public void startLoading() {
        setState(STATE_LOADING);
        circleView1.clearAnimation();
        circleView2.clearAnimation();
        loadingView.startAnimation(loadingAnim);
    }

    /**
     * The duration given here replaces collapseAnim's 200ms default for this and later runs.
     */
    public void collapseText(int duration) {
        setState(STATE_IDLE);
        collapseAnim.setDuration(duration);
        searchTextView.startAnimation(collapseAnim);
    }

    /**
     * Without animation the pill jumps to full size and shows pendingText at once.
     */
    public void restoreText(boolean needAnim) {
        setState(STATE_IDLE);
        if (needAnim) {
            searchTextView.startAnimation(expandAnim);
        } else {
            ViewGroup.LayoutParams params = searchTextView.getLayoutParams();
            params.width = textFullWidth;
            params.height = textHeight;
            searchTextView.requestLayout();
            searchTextView.setText(pendingText);
        }
    }

    public View getTextView() {
        return searchTextView;
    }

    /**
     * Clicks reach only the text pill and the ball; the rest of this layout gets no listener.
     */
    @Override
    public void setOnClickListener(@Nullable OnClickListener l) {
        searchTextView.setOnClickListener(l);
        ballView.setOnClickListener(l);
    }

    /**
     * Only stores the text; it appears on the next restoreText or when expandAnim ends.
     */
    public void setText(String text) {
        pendingText = text;
    }

    /**
     * Stops every animation, then always expands back to the text pill.
     */
    public void resetAll(){
        circleAnim.cancel();
        loadingAnim.cancel();
        stickAnim.cancel();
        collapseAnim.cancel();
        expandAnim.cancel();
        micAnim.cancel();
        ballGrowAnim.cancel();
        restoreText(true);
    }

    /**
     * Shows the mic and fades out the loading ring, and also stops the listening rings.
     */
    public void showMic(boolean show) {
        setState(STATE_MIC);
        micView.startAnimation(micAnim);
        circleAnim.cancel();
    }

    /**
     * Starts the listening state; one call on each of circleView1 and stickView0 animates both
     * rings and all three sticks.
     */
    public void startCircleAnimation() {
        setState(STATE_LISTENING);
        circleView1.startAnimation(circleAnim);
        stickView0.startAnimation(stickAnim);
    }
}
