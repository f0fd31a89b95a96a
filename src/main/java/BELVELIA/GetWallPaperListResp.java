/*
 * Paged wallpaper response holding the result code, this page's wallpapers, the current page
 * number, the total page count and the page size. These sit at required JCE tags 0 to 4, read and
 * written in the same order.
 */
package BELVELIA;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

import java.util.ArrayList;

public final class GetWallPaperListResp extends JceStruct {

    static int cache_retcode;
    static ArrayList<WallPaper> cache_list;

    public GetWallPaperListResp() {
        retcode = 0;
        list = null;
        nowPage = 0;
        totalPageNum = 0;
        pageSize = 0;
    }

    public GetWallPaperListResp(int code, ArrayList<WallPaper> arraylist, int page, int totalPages, int size) {
        retcode = 0;
        list = null;
        nowPage = 0;
        totalPageNum = 0;
        pageSize = 0;
        retcode = code;
        list = arraylist;
        nowPage = page;
        totalPageNum = totalPages;
        pageSize = size;
    }

    public void readFrom(JceInputStream jceinputstream) {
        retcode = jceinputstream.read(retcode, 0, true);
        // The WallPaper element type comes from the one-element cache_list template, which is why
        // the raw ArrayList cast is used.
        list = (ArrayList) jceinputstream.read(cache_list, 1, true);
        nowPage = jceinputstream.read(nowPage, 2, true);
        totalPageNum = jceinputstream.read(totalPageNum, 3, true);
        pageSize = jceinputstream.read(pageSize, 4, true);
    }

    public void writeTo(JceOutputStream jceoutputstream) {
        jceoutputstream.write(retcode, 0);
        jceoutputstream.write(list, 1);
        jceoutputstream.write(nowPage, 2);
        jceoutputstream.write(totalPageNum, 3);
        jceoutputstream.write(pageSize, 4);
    }

    public int retcode;
    public ArrayList<WallPaper> list;
    /**
     * The three paging ints are stored as received. Nothing here checks that nowPage is within
     * totalPageNum or that list.size() matches pageSize.
     */
    public int nowPage;
    public int totalPageNum;
    public int pageSize;

    static {
        // The single WallPaper entry is the element-type template for tag 1. Without it the
        // decoder would have no struct type for the list items.
        cache_list = new ArrayList<>();
        WallPaper wallpaper = new WallPaper();
        cache_list.add(wallpaper);
    }
}
