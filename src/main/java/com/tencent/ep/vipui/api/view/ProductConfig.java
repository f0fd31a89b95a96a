/*
 * Mutable settings for one product list page: display text, VIP type, URL, paging numbers and the
 * callback that receives loaded products, plus the source of the pay button's animation streams.
 * Accessors store and return values as given with no checks, so strings may be null and ints take
 * any value, zero by default. The two nested interfaces are the contracts that a loader and the
 * pay button depend on.
 */
package com.tencent.ep.vipui.api.view;

import app.product.ProductInfo;
import java.io.InputStream;
import java.util.List;

public class ProductConfig {
    /**
     * Supplies the pay button's two animations (button background and sparkle) as streams.
     */
    public interface ImageSource {
        InputStream getBtnBgStream();
        InputStream getGjxStream();
        boolean isValid();
        boolean isAnimated();
    }
    /**
     * Outcome of a product load: onLoaded carries the fetched product list, and onFailed signals
     * that none could be loaded.
     */
    public interface LoadCallback {
        void onLoaded(List<ProductInfo> productInfo);
        void onFailed();
    }

    /**
     * index, offset and pageNum are plain ints that are never checked against totalCount or
     * against each other.
     */
    private int        index;
    private int        totalCount;
    private int        offset;
    private int        pageNum;
    private String     title;
    private String     description;
    /** Text of the retry row shown when the product list fails to load. */
    private String     processText;
    private int        status;
    private int        vipType;
    private String     url;
    private boolean    loaded = false;
    private ImageSource  imageSource;
    /**
     * Stored as given and handed back by getListener; null is accepted.
     */
    private LoadCallback listener;

    public int getIndex() {
        return index;
    }

    public int getPageNum() {
        return pageNum;
    }

    public String getDescription() {
        return description;
    }

    public int getStatus() {
        return status;
    }

    public int getVipType() {
        return vipType;
    }

    public String getUrl() {
        return url;
    }

    public LoadCallback getListener() {
        return listener;
    }

    public ImageSource getImageSource() {
        return imageSource;
    }

    public String getProcessText() {
        return processText;
    }

    public void setProcessText(String processText) {
        this.processText = processText;
    }

    public String getTitle() {
        return title;
    }

    public int getOffset() {
        return offset;
    }

    public int getTotalCount() {
        return totalCount;
    }

    public boolean isLoaded() {
        return loaded;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public void setPageNum(int pageNum) {
        this.pageNum = pageNum;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setVipType(int vipType) {
        this.vipType = vipType;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setListener(LoadCallback listener) {
        this.listener = listener;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setTotalCount(int totalCount) {
        this.totalCount = totalCount;
    }
}
