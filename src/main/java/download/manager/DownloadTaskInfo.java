/*
 * Request fields that download2 copies onto a new download task.
 */
package download.manager;

public  class DownloadTaskInfo {
	/** 应用下载url */
	public String url;
	/** 应用保存名称 */
	public String name;
	/** 附加信息 */
	public String extra;
}
