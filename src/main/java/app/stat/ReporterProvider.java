/*
 * Returns the StatReporterImpl singleton typed as StatReporter, so callers depend only on the
 * interface.
 */
package app.stat;

import eplb.StatReporterImpl;

/**
 * 统计上报器提供者类
 */
public class ReporterProvider {

    /**
     * 获取统计上报器实例
     *
     * @return 统计上报器实例
     */
    public static StatReporter getReporter() {
        return StatReporterImpl.getInstance();
    }
}
