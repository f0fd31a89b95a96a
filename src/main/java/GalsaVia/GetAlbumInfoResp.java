/*
 * Reply listing albums: a return code, a list of AlbumInfo entries, an update time and an optional
 * URL prefix at tags 0 to 3. readFrom decodes the list with the help of a one-element sample list
 * built once in the static block, and writeTo emits the same tags in the same order.
 */
package GalsaVia;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

import java.util.ArrayList;

public final class GetAlbumInfoResp extends JceStruct {
    static int cache_retcode;
    /**
     * Holds a single sample AlbumInfo so the reader can learn the list's element type, which Java
     * generics do not keep at run time.
     */
    static ArrayList<AlbumInfo> cache_albumInfoList;
    public int retcode;
    public ArrayList<AlbumInfo> albumInfoList;
    public long updateTime;
    public String urlPrefix;

    static {
        GetAlbumInfoResp.cache_retcode = 0;
        GetAlbumInfoResp.cache_albumInfoList = new ArrayList<AlbumInfo>();
        final AlbumInfo albumInfo = new AlbumInfo();
        GetAlbumInfoResp.cache_albumInfoList.add(albumInfo);
    }

    public GetAlbumInfoResp() {
        this.retcode = 0;
        this.albumInfoList = null;
        this.updateTime = 0L;
        this.urlPrefix = "";
    }

    public void readFrom(final JceInputStream jceInputStream) {
        this.retcode = jceInputStream.read(this.retcode, 0, true);
        // The cast is unchecked: the element type of the result rests on the sample list, not on a
        // compile-time check.
        this.albumInfoList = (ArrayList<AlbumInfo>) jceInputStream.read((Object) GetAlbumInfoResp.cache_albumInfoList, 1, true);
        this.updateTime = jceInputStream.read(this.updateTime, 2, true);
        this.urlPrefix = jceInputStream.readString(3, false);
    }

    public void writeTo(final JceOutputStream jceOutputStream) {
        jceOutputStream.write(this.retcode, 0);
        // albumInfoList is written without a null check because tag 1 is required on read.
        jceOutputStream.write(this.albumInfoList, 1);
        jceOutputStream.write(this.updateTime, 2);
        // urlPrefix is the only optional field and is left out when null.
        if (this.urlPrefix != null) {
            jceOutputStream.write(this.urlPrefix, 3);
        }
    }

    public GetAlbumInfoResp(final int retcode, final ArrayList<AlbumInfo> albumInfoList, final long updateTime, final String urlPrefix) {
        this.retcode = 0;
        this.albumInfoList = null;
        this.updateTime = 0L;
        this.urlPrefix = "";
        this.retcode = retcode;
        this.albumInfoList = albumInfoList;
        this.updateTime = updateTime;
        this.urlPrefix = urlPrefix;
    }
}
