/*
 * Encodes and decodes an album-info response in the JCE tagged format. readFrom fills the public
 * fields from tags 0 to 5, and writeTo emits the same tags in ascending order, so any tag change
 * has to be made in both methods. The static defaults are shared by all instances and are passed
 * to the reader as type templates.
 */
package BELVELIA;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

import java.util.ArrayList;

public final class GetAlbumInfoResp extends JceStruct
{
    static int defaultRetcode;
    /**
     * The static block adds one AlbumInfo to this list so the reader has an element from which to
     * take the list's element type.
     */
    static ArrayList<AlbumInfo> defaultAlbumInfoList = new ArrayList<>();
    static CosSignKeyConfig defaultConfig;
    static byte defaultEncryptKey[];
    public int retcode = 0;
    public ArrayList<AlbumInfo> albumInfoList = null;
    public int isWsUserFirstOpen = 0;
    public int updateTime = 0;
    public CosSignKeyConfig config = null;
    public byte encryptKey[] = null;

    public GetAlbumInfoResp()
    {
    }

    public void readFrom(JceInputStream jceinputstream)
    {
        // Tags 0 and 1 are required, so a stream lacking either one fails to read. When an
        // optional int tag is absent, the field keeps the value passed in.
        retcode = jceinputstream.read(retcode, 0, true);
        albumInfoList = (ArrayList)jceinputstream.read(defaultAlbumInfoList, 1, true);
        isWsUserFirstOpen = jceinputstream.read(isWsUserFirstOpen, 2, false);
        updateTime = jceinputstream.read(updateTime, 3, false);
        config = (CosSignKeyConfig)jceinputstream.read(defaultConfig, 4, false);
        encryptKey = jceinputstream.read(defaultEncryptKey, 5, false);
    }

    public void writeTo(JceOutputStream jceoutputstream)
    {
        jceoutputstream.write(retcode, 0);
        jceoutputstream.write(albumInfoList, 1);
        jceoutputstream.write(isWsUserFirstOpen, 2);
        jceoutputstream.write(updateTime, 3);
        // Only tags 4 and 5 are skipped when null. The list at tag 1 is written without a null
        // check.
        if (config != null)
        {
            jceoutputstream.write(config, 4);
        }
        if (encryptKey != null)
        {
            jceoutputstream.write(encryptKey, 5);
        }
    }

    public GetAlbumInfoResp(int retcode, ArrayList<AlbumInfo> albumInfoList, int isWsUserFirstOpen, int updateTime,
            CosSignKeyConfig config, byte encryptKey[])
    {
        this.retcode = retcode;
        this.albumInfoList = albumInfoList;
        this.isWsUserFirstOpen = isWsUserFirstOpen;
        this.updateTime = updateTime;
        this.config = config;
        this.encryptKey = encryptKey;
    }

    static 
    {
        defaultAlbumInfoList.add(new AlbumInfo());
        defaultConfig = new CosSignKeyConfig();
        defaultEncryptKey = new byte[1];
        defaultEncryptKey[0] = 0;
    }
}
