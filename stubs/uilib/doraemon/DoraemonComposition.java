// Stand-in for the Doraemon animation SDK's composition (uilib.doraemon.DoraemonComposition), parsed by Lottie.
package uilib.doraemon;

import android.content.Context;
import android.content.res.Resources;

import com.airbnb.lottie.LottieComposition;
import com.airbnb.lottie.LottieCompositionFactory;

import java.io.InputStream;

public class DoraemonComposition {
    private final LottieComposition lottieComposition;

    DoraemonComposition(LottieComposition lottieComposition) {
        this.lottieComposition = lottieComposition;
    }

    /** Null when the animation could not be read. */
    public LottieComposition getLottieComposition() {
        return lottieComposition;
    }

    public static class Factory {
        /** Reads the animation JSON from the stream; a null or unreadable stream gives an empty composition. */
        public static DoraemonComposition fromInputStream(Resources resources, InputStream stream) {
            if (stream == null) {
                return new DoraemonComposition(null);
            }
            return new DoraemonComposition(LottieCompositionFactory.fromJsonInputStreamSync(stream, null, false).getValue());
        }

        public static DoraemonComposition fromAssetsFile(Context context, String fileName) {
            return new DoraemonComposition(LottieCompositionFactory.fromAssetSync(context, fileName).getValue());
        }
    }
}
