/*
 * Groups a list of story galleries under a month string. The two values are required JCE tags 0
 * and 1, written and read in the same order.
 */
package BELVELIA;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

import java.util.ArrayList;

public final class MemoryList extends JceStruct {

    static ArrayList<StoryGalleryList> cache_storyList;

    public MemoryList() {
        storyList = null;
        month = "";
    }

    public MemoryList(ArrayList<StoryGalleryList> arraylist, String monthValue) {
        storyList = null;
        month = "";
        storyList = arraylist;
        month = monthValue;
    }

    public void readFrom(JceInputStream jceinputstream) {
        // The StoryGalleryList element type comes from the single template entry in
        // cache_storyList, which is why the raw ArrayList cast is used.
        storyList = (ArrayList)jceinputstream.read(cache_storyList, 0, true);
        month = jceinputstream.readString(1, true);
    }

    public void writeTo(JceOutputStream jceoutputstream) {
        jceoutputstream.write(storyList, 0);
        jceoutputstream.write(month, 1);
    }

    public ArrayList<StoryGalleryList> storyList;
    /**
     * month is kept as a plain string. Its format is not checked or parsed here.
     */
    public String month;



    static {
        // One empty StoryGalleryList is enough for the decoder to learn the element struct type
        // for tag 0.
        cache_storyList = new ArrayList<>();
        StoryGalleryList storygallerylist = new StoryGalleryList();
        cache_storyList.add(storygallerylist);
    }
}
