/*
 * Groups three CosSignKeyConfigItem blocks, priPhotoConfig, videoConfig and pubPhotoConfig, at JCE
 * tags 0, 1 and 2, all required on read and all written by writeTo.
 */
package BELVELIA;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

public final class CosSignKeyConfig extends JceStruct {
    /**
     * These static instances are passed to stream.read as templates that tell the JCE reader which
     * struct type to decode at each tag. All instances share them.
     */
    static CosSignKeyConfigItem cache_priPhotoConfig = new CosSignKeyConfigItem();
    static CosSignKeyConfigItem cache_videoConfig = new CosSignKeyConfigItem();
    static CosSignKeyConfigItem cache_pubPhotoConfig = new CosSignKeyConfigItem();
    /**
     * All three are null after the no-argument constructor, and writeTo has no null checks, so set
     * all three before writing.
     */
    public CosSignKeyConfigItem priPhotoConfig = null;
    public CosSignKeyConfigItem videoConfig = null;
    public CosSignKeyConfigItem pubPhotoConfig = null;

    public CosSignKeyConfig() {
    }

    public void readFrom(JceInputStream stream) {
        this.priPhotoConfig = (CosSignKeyConfigItem) stream.read(cache_priPhotoConfig, 0, true);
        this.videoConfig = (CosSignKeyConfigItem) stream.read(cache_videoConfig, 1, true);
        this.pubPhotoConfig = (CosSignKeyConfigItem) stream.read(cache_pubPhotoConfig, 2, true);
    }

    public void writeTo(JceOutputStream stream) {
        stream.write(this.priPhotoConfig, 0);
        stream.write(this.videoConfig, 1);
        stream.write(this.pubPhotoConfig, 2);
    }

    public CosSignKeyConfig(CosSignKeyConfigItem priPhotoConfig, CosSignKeyConfigItem videoConfig, CosSignKeyConfigItem pubPhotoConfig) {
        this.priPhotoConfig = priPhotoConfig;
        this.videoConfig = videoConfig;
        this.pubPhotoConfig = pubPhotoConfig;
    }
}
