/*
 * Static entry point that forwards a link id and its callback to LinkReportManager.report.
 */
package app.report.link;

import epdpk.LinkReportManager;

/**
 * 链路上报统一调用入口
 *
 */
public class LinkReporter {
	/**
	 * 上报回调函数
	 */
	public static void send(int linkId, LinkCallback lcb)
	{
		LinkReportManager.report(linkId,lcb);
	}
}
