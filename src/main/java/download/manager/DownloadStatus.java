/*
 * Mutable record passed to DownloadStatusListener. Which fields are filled depends on the event:
 * failures set errorCode and errorMessage, and finishes set savePath and extra.
 */
package download.manager;

public class DownloadStatus {
	/** 应用的总大小 */
	public long totalBytes;
	/** 当前应用已下载的大小 */
	public long downloadedBytes;

	/**
	 * Holds a Status.toInt() value from 1 to 5.
	 */
	public int status;

	public static enum Status {
		STATUS_BEGIN(1), STATUS_PROCESS(2), STATUS_SINGLE_FINSH(3), STATUS_SINGLE_FAILED(4), STATUS_ALL_FINSH(5);
		int value = 0;

		Status(int value) {
			this.value = value;
		}

		public int toInt() {
			return value;
		}
	}

	/** 错误代码 */
	public int errorCode = 0;
	/** 附加信息 */
	public int extra;
	/** 错误信息 */
	public String errorMessage = "";
	/** 应用名称 */
	public String appName;
	/** 保存路径 */
	public String savePath;
}
