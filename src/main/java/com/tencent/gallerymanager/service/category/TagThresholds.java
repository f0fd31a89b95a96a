/*
 * Holds category titles read from string resources, along with a table of float thresholds. Static
 * fields and static blocks run in declaration order the first time the class is initialized, so
 * every title is resolved once at that moment. The static blocks also look up several strings
 * without storing the results. The thresholds array is public and not final, so any caller can
 * read the values or change them.
 */
package com.tencent.gallerymanager.service.category;

import com.tencent.gallerymanager.R;
import com.tencent.gallerymanager.util.GalleryActionUtils;

public class TagThresholds {
    /**
     * Resolved during class initialization, so the string resources must be reachable when the
     * class is first touched.
     */
    public final static String folderTitle = GalleryActionUtils.getStringRes(R.string.folder);
    public final static String placeTitle = GalleryActionUtils.getStringRes(R.string.place);
    public final static String peopleTitle = GalleryActionUtils.getStringRes(R.string.people);
    public final static String thingsTitle = GalleryActionUtils.getStringRes(R.string.things);
    public final static String wallPaperTitle = GalleryActionUtils.getStringRes(R.string.str_wall_paper);
    public final static String videoTitle = GalleryActionUtils.getStringRes(R.string.video);
    public final static String emojiTitle = GalleryActionUtils.getStringRes(R.string.emoji);

    static {
        // The result is discarded, so the lookup has effect only through the call itself during
        // initialization.
        GalleryActionUtils.getStringRes(R.string.relative_and_friend);
    }

    public final static String latelyAddedTitle = GalleryActionUtils.getStringRes(R.string.lately_added);

    static {
        // As above, these two lookups run during initialization and their results are not kept.
        GalleryActionUtils.getStringRes(R.string.wechat_media);
        GalleryActionUtils.getStringRes(R.string.baby_album);
    }

    public final static String personFavoriteTitle = GalleryActionUtils.getStringRes(R.string.person_favorite);


    /**
     * Each entry lies between 0 and 1, with one float per index, and the reference can be
     * reassigned or its elements changed at run time.
     */
    public static float[] thresholds = {
            0.7493F, 0.6931F, 0.6736F, 0.8008F, 0.5328F, 0.6799F, 0.6557F, 0.9753F, 0.5696F, 0.836F,
            0.6516F, 0.358F, 0.8849F, 0.5002F, 0.7588F, 0.3919F, 0.468F, 0.7147F, 0.1799F, 0.6295F, 0.8258F,
            0.5896F, 0.8905F, 0.9513F, 0.7541F, 0.802F, 0.759F, 0.804F, 0.083F, 0.9835F, 0.7613F, 0.6885F, 0.7404F,
            0.8161F, 0.9457F, 0.6005F, 0.7162F, 0.5349F, 0.6906F, 0.5469F, 0.6693F, 0.5428F, 0.944F, 0.7418F,
            0.7299F, 0.4811F, 0.5587F, 0.8114F, 0.6296F, 0.9607F, 0.9306F, 0.5862F, 0.5465F, 0.7327F, 0.5322F,
            0.4671F, 0.6423F, 0.4323F, 0.9354F, 0.8242F, 0.6847F, 0.7777F, 0.6333F, 0.6902F, 0.9976F, 0.2966F,
            0.9122F, 0.922F, 0.7446F, 0.899F, 0.6833F, 0.8279F, 0.6419F, 0.5996F, 0.6864F, 0.78F, 0.4842F, 0.6729F,
            0.9373F, 0.5946F, 0.6423F, 0.8362F, 0.4427F, 0.8419F, 0.911F, 0.983F, 0.6637F, 0.6504F, 0.5244F,
            0.1227F, 0.567F, 0.168F, 0.6824F, 0.8481F, 0.7563F, 0.5563F, 0.8133F, 0.4581F, 0.1363F, 0.6874F, 0.114F,
            0.9048F, 0.6318F, 0.6774F, 0.7875F, 0.9007F, 0.2903F, 0.4319F, 0.8398F, 0.5216F, 0.5783F, 0.954F,
            0.5747F, 0.9098F, 0.7044F, 0.1344F, 0.5778F, 0.956F, 0.1944F, 0.4882F, 0.6879F, 0.8435F, 0.4716F,
            0.882F, 0.191F, 0.3322F, 0.8231F, 0.8503F, 0.8242F, 0.1004F, 0.2457F, 0.8269F, 0.9988F, 0.6207F,
            0.8044F, 0.5883F, 0.7006F, 0.3025F, 0.8255F, 0.0306F, 0.8314F, 0.5089F, 0.3171F, 0.6625F, 0.0976F,
            0.1481F, 0.3275F, 0.7769F, 0.3516F, 0.1735F, 0.0139F, 0.7407F, 0.2904F, 0.532F, 0.0885F, 0.2036F,
            0.096F, 0.7883F, 0.0239F, 0.7886F, 0.3076F, 0.1866F, 0.8461F, 0.5648F, 0.0362F, 0.7236F, 0.2613F,
            0.9621F, 0.0734F, 0.0979F
    };

}
