/*
 * Extends the photo-and-album bundle with an optional storage signing config (tag 2) and optional
 * key bytes for the photo list (tag 3). Only the photo list at tag 0 is required. writeTo drops
 * each of tags 1 to 3 when its field is null, so those tags appear only when they are set.
 * Prototypes built in the static block give the reader the element and struct types it needs.
 */
package BELVELIA;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

import java.util.ArrayList;

/**
 * 图片/相册信息的传回
 */
public final class AllPhotoListStructV2 extends JceStruct {

    static ArrayList<DownloadPhotoInfo> cache_photoList;
    static ArrayList<AlbumInfo> cache_albumInfoList;
    static CosSignKeyConfig cache_config;
    /**
     * One-byte array used only as the type hint when reading tag 3.
     */
    static byte[] cache_encryptKey;
    /**
     * 图片信息
     */
    public ArrayList<DownloadPhotoInfo> photoList = null;

    /**
     * 相册信息
     */
    public ArrayList<AlbumInfo> albumInfoList = null;

    /**
     * cos的配置信息
     */
    public CosSignKeyConfig config = null;

    /**
     * 图片列表加密密钥
     */
    public byte[] encryptKey = null;

    public AllPhotoListStructV2() {
    }

    public void readFrom(JceInputStream jceInputStream) {
        this.photoList = (ArrayList) jceInputStream.read(cache_photoList, 0, true);
        this.albumInfoList = (ArrayList) jceInputStream.read(cache_albumInfoList, 1, false);
        this.config = (CosSignKeyConfig) jceInputStream.read(cache_config, 2, false);
        // The key bytes are optional, matching writeTo, which writes tag 3 only for a non-null
        // encryptKey.
        this.encryptKey = jceInputStream.read(cache_encryptKey, 3, false);
    }

    /**
     * Writes in tag order 0 to 3; the photo list is written unconditionally because tag 0 is
     * required on read.
     */
    public void writeTo(JceOutputStream jceOutputStream) {
        jceOutputStream.write(this.photoList, 0);
        if (null != this.albumInfoList) {
            jceOutputStream.write(this.albumInfoList, 1);
        }
        if (null != this.config) {
            jceOutputStream.write(this.config, 2);
        }
        if (null != this.encryptKey) {
            jceOutputStream.write(this.encryptKey, 3);
        }
    }

    public AllPhotoListStructV2(ArrayList<DownloadPhotoInfo> photoList, ArrayList<AlbumInfo> albumInfoList, CosSignKeyConfig config, byte[] encryptKey) {
        this.photoList = photoList;
        this.albumInfoList = albumInfoList;
        this.config = config;
        this.encryptKey = encryptKey;
    }

    static {
        cache_photoList = new ArrayList();
        cache_photoList.add(new DownloadPhotoInfo());
        cache_albumInfoList = new ArrayList();
        cache_albumInfoList.add(new AlbumInfo());
        cache_config = new CosSignKeyConfig();
        // Its single zero byte only tells the reader that tag 3 holds a byte array.
        cache_encryptKey = new byte[1];
        cache_encryptKey[0] = 0;
    }
}
