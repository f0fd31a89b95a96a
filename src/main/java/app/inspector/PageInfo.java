package app.inspector;

/**
 * 当前页面信息
 */
public class PageInfo {

    String pageName;

    public String getPageName() {
        return pageName;
    }

    public static class Builder {
        private final PageInfo info = new PageInfo();

        public Builder setPageName(String pageName) {
            info.pageName = pageName;
            return this;
        }

        public PageInfo build() {
            return info;
        }
    }
}
