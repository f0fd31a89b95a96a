/*
 * Groups three lists of ClassifyAlbumInfo, named bigStory, littleStory and picStory, under tags 0,
 * 1 and 2 of a JCE struct. The first two are required on both read and write. picStory is
 * optional: writeTo skips it when it is null, and readFrom accepts its absence.
 */
package BELVELIA;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

import java.util.ArrayList;

public final class StoryGalleryList extends JceStruct {
    /**
     * Each static list holds one empty ClassifyAlbumInfo so the reader knows the element type.
     * These prototypes are shared across all instances.
     */
    static ArrayList<ClassifyAlbumInfo> cache_bigStory;
    static ArrayList<ClassifyAlbumInfo> cache_littleStory;
    static ArrayList<ClassifyAlbumInfo> cache_picStory;
    public ArrayList<ClassifyAlbumInfo> bigStory = null;
    public ArrayList<ClassifyAlbumInfo> littleStory = null;
    public ArrayList<ClassifyAlbumInfo> picStory = null;

    static {
        cache_bigStory = new ArrayList<>();
        cache_bigStory.add(new ClassifyAlbumInfo());
        cache_littleStory = new ArrayList<>();
        cache_littleStory.add(new ClassifyAlbumInfo());
        cache_picStory = new ArrayList<>();
        cache_picStory.add(new ClassifyAlbumInfo());
    }

    public StoryGalleryList() {
    }

    public StoryGalleryList(ArrayList<ClassifyAlbumInfo> bigStory, ArrayList<ClassifyAlbumInfo> littleStory, ArrayList<ClassifyAlbumInfo> picStory) {
        this.bigStory = bigStory;
        this.littleStory = littleStory;
        this.picStory = picStory;
    }

    public void readFrom(JceInputStream jceInputStream) {
        this.bigStory = (ArrayList) jceInputStream.read(cache_bigStory, 0, true);
        this.littleStory = (ArrayList) jceInputStream.read(cache_littleStory, 1, true);
        this.picStory = (ArrayList) jceInputStream.read(cache_picStory, 2, false);
    }

    public void writeTo(JceOutputStream jceOutputStream) {
        jceOutputStream.write(this.bigStory, 0);
        jceOutputStream.write(this.littleStory, 1);
        // Skipping a null picStory leaves tag 2 out of the stream, and the false flag on
        // readFrom's tag 2 read accepts that gap.
        if (this.picStory != null) {
            jceOutputStream.write(this.picStory, 2);
        }
    }
}
