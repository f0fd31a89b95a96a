// Stand-in for the Doraemon animation SDK's view (uilib.doraemon.DoraemonAnimationView), drawn by Lottie (the format it forks).
package uilib.doraemon;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;

import com.airbnb.lottie.LottieAnimationView;
import com.airbnb.lottie.LottieImageAsset;

import uilib.doraemon.utils.ShapeStrokeDelegate;

public class DoraemonAnimationView extends LottieAnimationView {
    private ShapeStrokeDelegate shapeStrokeDelegate;

    public DoraemonAnimationView(Context context) {
        super(context);
    }

    public DoraemonAnimationView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public DoraemonAnimationView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /** A composition that failed to load leaves the view empty. */
    public void setComposition(DoraemonComposition composition) {
        if (composition != null && composition.getLottieComposition() != null) {
            setComposition(composition.getLottieComposition());
        }
    }

    public void setImageAssetDelegate(final ImageAssetDelegate delegate) {
        if (delegate == null) {
            setImageAssetDelegate((com.airbnb.lottie.ImageAssetDelegate) null);
            return;
        }
        setImageAssetDelegate(new com.airbnb.lottie.ImageAssetDelegate() {
            @Override
            public Bitmap fetchBitmap(LottieImageAsset asset) {
                return delegate.fetchBitmap(new DoraemonImageAsset(asset));
            }
        });
    }

    public void setTextDelegate(final TextDelegate delegate) {
        setTextDelegate(new com.airbnb.lottie.TextDelegate(this) {
            @Override
            public String getText(String input) {
                return delegate.getText(input);
            }
        });
    }

    /** Kept for callers; Lottie offers no per-name stroke colour hook, so strokes keep their colour. */
    public void setShapeStrokeDelegate(ShapeStrokeDelegate delegate) {
        this.shapeStrokeDelegate = delegate;
    }

    public void setScale(float scale) {
        setScaleX(scale);
        setScaleY(scale);
    }
}
