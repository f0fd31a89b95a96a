package app.push.base;

/**
 * 异常处理器
 */
public abstract class PushErrorHandler {
    /**
     * 异常捕获
     *
     * @param throwable 异常信息
     */
    public abstract void onException(Throwable throwable);

    /**
     * 是否启用
     */
    public abstract boolean isEnabled();
}
