/*
 * Bundles a StoryGalleryList, a list of MemoryList entries and a list of home city strings as tags
 * 0, 1 and 2, all required when read. writeTo writes all three without null checks, in the same
 * tag order.
 */
package BELVELIA;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

import java.util.ArrayList;

public final class StoryGalleryListData extends JceStruct {
    /**
     * Static decoding prototypes: an empty StoryGalleryList, plus two lists that the static block
     * seeds with one MemoryList and one empty string so the reader knows each element type.
     */
    static StoryGalleryList cache_storyList = new StoryGalleryList();
    static ArrayList<MemoryList> cache_memoryList = new ArrayList<>();
    static ArrayList<String> cache_homeCityList = new ArrayList<>();

    static {
        cache_memoryList.add(new MemoryList());
        cache_homeCityList.add("");
    }

    public StoryGalleryList storyList = null;
    public ArrayList<MemoryList> memoryList = null;
    public ArrayList<String> homeCityList = null;

    public StoryGalleryListData() {

    }

    public StoryGalleryListData(StoryGalleryList storyList, ArrayList<MemoryList> memoryList, ArrayList<String> homeCityList) {
        this.storyList = storyList;
        this.memoryList = memoryList;
        this.homeCityList = homeCityList;
    }

    /**
     * The stream is scanned forward, so tags are read in the same ascending order that writeTo
     * writes them.
     */
    public void readFrom(JceInputStream jceInputStream) {
        this.storyList = (StoryGalleryList) jceInputStream.read(cache_storyList, 0, true);
        this.memoryList = (ArrayList) jceInputStream.read(cache_memoryList, 1, true);
        this.homeCityList = (ArrayList) jceInputStream.read(cache_homeCityList, 2, true);
    }

    public void writeTo(JceOutputStream jceOutputStream) {
        jceOutputStream.write(this.storyList, 0);
        jceOutputStream.write(this.memoryList, 1);
        jceOutputStream.write(this.homeCityList, 2);
    }
}
