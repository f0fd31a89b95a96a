/*
 * Returns photo entries alone, as required tag 0, with an optional storage signing config at tag 1
 * and optional list key bytes at tag 2. It has the same shape as the V2 bundle without the album
 * list. As a result the config and key sit at tags 1 and 2 here rather than 2 and 3, so the two
 * classes cannot read each other's streams.
 */
package BELVELIA;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

import java.util.ArrayList;

/**
 * 纯图片数据传回
 */
public final class BatchGetPhotoListData extends JceStruct {

    static ArrayList<DownloadPhotoInfo> cache_photoInfoList;
    static CosSignKeyConfig cache_cosKey;
    static byte[] cache_encryptKey;
    /**
     * 图片信息
     */
    public ArrayList<DownloadPhotoInfo> photoInfoList = null;

    /**
     * cos的配置信息
     */
    public CosSignKeyConfig cosKey = null;

    /**
     * 图片列表加密密钥
     */
    public byte[] encryptKey = null;

    public BatchGetPhotoListData() {
    }

    public void readFrom(JceInputStream jceInputStream) {
        this.photoInfoList = (ArrayList) jceInputStream.read(cache_photoInfoList, 0, true);
        this.cosKey = (CosSignKeyConfig) jceInputStream.read(cache_cosKey, 1, false);
        // The key is optional, matching writeTo, which omits tag 2 for a null encryptKey.
        this.encryptKey = jceInputStream.read(cache_encryptKey, 2, false);
    }

    /**
     * Only the photo list is written unconditionally; the config and key tags appear only when
     * non-null.
     */
    public void writeTo(JceOutputStream jceOutputStream) {
        jceOutputStream.write(this.photoInfoList, 0);
        if (null != this.cosKey) {
            jceOutputStream.write(this.cosKey, 1);
        }
        if (null != this.encryptKey) {
            jceOutputStream.write(this.encryptKey, 2);
        }
    }

    public BatchGetPhotoListData(ArrayList<DownloadPhotoInfo> photoInfoList, CosSignKeyConfig cosKey, byte[] encryptKey) {
        this.photoInfoList = photoInfoList;
        this.cosKey = cosKey;
        this.encryptKey = encryptKey;
    }

    static {
        // Prototypes that tell the reader the list element type, the struct type and the
        // byte-array type.
        cache_photoInfoList = new ArrayList();
        cache_photoInfoList.add(new DownloadPhotoInfo());
        cache_cosKey = new CosSignKeyConfig();
        cache_encryptKey = new byte[1];
        cache_encryptKey[0] = 0;
    }
}
