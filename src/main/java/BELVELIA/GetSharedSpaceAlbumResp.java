/*
 * Response carrying an int result code at tag 0 and a map from long keys to GetAlbumInfoResp at
 * tag 1. Both tags are required on read and both are written unconditionally.
 */
package BELVELIA;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

import java.util.HashMap;
import java.util.Map;

public final class GetSharedSpaceAlbumResp extends JceStruct {

    static int cache_retCode;
    static Map<Long, GetAlbumInfoResp> cache_albumInfoMap;

    public GetSharedSpaceAlbumResp() {
        retCode = 0;
        albumInfoMap = null;
    }

    public GetSharedSpaceAlbumResp(int retcode, Map<Long, GetAlbumInfoResp> map) {
        retCode = 0;
        albumInfoMap = null;
        retCode = retcode;
        albumInfoMap = map;
    }

    public void readFrom(JceInputStream jceinputstream) {
        retCode = jceinputstream.read(retCode, 0, true);
        // The raw Map cast is needed because the decoded map's key and value types come from the
        // cache_albumInfoMap template, not from the declared generic type.
        albumInfoMap = (Map) jceinputstream.read(cache_albumInfoMap, 1, true);
    }

    public void writeTo(JceOutputStream jceoutputstream) {
        jceoutputstream.write(retCode, 0);
        jceoutputstream.write(albumInfoMap, 1);
    }

    public int retCode;
    public Map<Long, GetAlbumInfoResp> albumInfoMap;

    static {
        // Template map for decoding tag 1. The stream takes the key and value types from its one
        // entry, a 0L key mapped to an empty GetAlbumInfoResp, so that entry must stay.
        cache_albumInfoMap = new HashMap<>();
        Long albumKey = Long.valueOf(0L);
        GetAlbumInfoResp getalbuminforesp = new GetAlbumInfoResp();
        cache_albumInfoMap.put(albumKey, getalbuminforesp);
    }
}
