/*
 * Response with a result code at tag 0 and the story gallery list as a raw byte array at tag 1,
 * both required. The bytes pass through as they are, with no parsing in this class.
 */
package BELVELIA;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

public final class GetStoryResp extends JceStruct {

    static int cache_retcode;
    static byte cache_StoryGalleryListData[];

    public GetStoryResp() {
        retcode = 0;
        StoryGalleryListData = null;
    }

    public GetStoryResp(int code, byte storyGalleryListData[]) {
        retcode = 0;
        StoryGalleryListData = null;
        retcode = code;
        StoryGalleryListData = storyGalleryListData;
    }

    public void readFrom(JceInputStream jceinputstream) {
        retcode = jceinputstream.read(retcode, 0, true);
        // The cache array only selects the byte-array read, so StoryGalleryListData gets a fresh
        // array sized by the payload.
        StoryGalleryListData = jceinputstream.read(cache_StoryGalleryListData, 1, true);
    }

    public void writeTo(JceOutputStream jceoutputstream) {
        jceoutputstream.write(retcode, 0);
        jceoutputstream.write(StoryGalleryListData, 1);
    }

    public int retcode;
    public byte[] StoryGalleryListData;

    static {
        // Single-byte template that tells readFrom to decode tag 1 as a byte array.
        cache_StoryGalleryListData = ((new byte[] { 0 }));
    }
}
