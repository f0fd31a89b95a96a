package app.inspector;

/**
 * 没有Activity在前台时的页面信息
 */
class DefaultPageInfo extends PageInfo {

    DefaultPageInfo() {
        pageName = "_background_";
    }
}
