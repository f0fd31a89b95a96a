/*
 * Holds one sticker config parse: the stickers, their count, a success flag and an error code. The
 * defaults describe a failure with code -1 and no list until setResult and the setters are called.
 */
package com.tencent.gallerymanager.business.phototemplate.cache;

import com.tencent.gallerymanager.business.phototemplate.model.StickerInfo;
import com.tencent.gallerymanager.cloudconfig.configfile.parser.model.ConfigResult;

import java.util.List;

/**
 * <p>贴纸版配置，解析结果</p>
 */

public class StickerParseResult extends ConfigResult {

    public List<StickerInfo> getStickers() {
        return stickers;
    }

    public int getCount() {
        return count;
    }

    public boolean isSuccess() {
        return success;
    }

    public void setStickers(List<StickerInfo> stickers) {
        this.stickers = stickers;
    }

    public void setCount(int count) {
        this.count = count;
    }

    /**
     * Success and code are set together; StickerConfigStrategy calls this again to overwrite the
     * parse outcome with the cache refresh result.
     */
    public void setResult(boolean success, int errorCode) {
        this.success = success;
        this.errorCode = errorCode;
    }

    public int getErrorCode() {
        return errorCode;
    }

    /** 成功时，解析后的对象 */
    private List<StickerInfo> stickers = null;
    /** 解析出的数量 */
    private int count = 0;
    /** 是否解析成功 */
    private boolean success = false;
    /** 失败时的错误码 */
    private int errorCode = -1;
}
