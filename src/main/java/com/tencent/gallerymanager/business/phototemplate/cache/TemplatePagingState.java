/*
 * Holds one page of template results on top of a ConfigResult: the template list, its page number,
 * and whether more pages exist together with the cursor to continue from.
 */
package com.tencent.gallerymanager.business.phototemplate.cache;

import com.tencent.gallerymanager.business.phototemplate.model.TemplateInfo;
import com.tencent.gallerymanager.cloudconfig.configfile.parser.model.ConfigResult;

import java.util.List;

public class TemplatePagingState extends ConfigResult {

    private List<TemplateInfo> templates = null;
    private int page = 0;
    private boolean hasMore = false;
    /**
     * Stays -1 until setPaging, which sets it together with hasMore.
     */
    private int cursor = -1;

    public int getCursor() {
        return cursor;
    }


    public int getPage() {
        return page;
    }


    public List<TemplateInfo> getTemplates() {
        return templates;
    }


    public boolean isHasMore() {
        return hasMore;
    }


    public void setPage(int page) {
        this.page = page;
    }


    public void setTemplates(List<TemplateInfo> templates) {
        this.templates = templates;
    }


    public void setPaging(boolean hasMore, int cursor) {
        this.hasMore = hasMore;
        this.cursor = cursor;
    }

}
