/*
 * Plain mutable record of one link report result: error code, link id, scene, package name, extra
 * text and time.
 */
package app.report.link;

public class LinkData {
	/**
	 * 错误码
	 */
	public int errorCode;

	/**
	 * 链路id
	 */
	public int linkId;

	/**
	 * 上报事件对应的场景字段
	 */
	public int scene;

	/**
	 * 包名
	 */
	public String packageName;
	
	/**
	 * 额外信息
	 */
	public String extra;
	
	/**
	 * 时间
	 */
	public long time;
	
	@Override
	public String toString() {
		// Prints linkId under the label id and wraps packageName and extra in single quotes.
		return "LinkData{" +
				"errorCode=" + errorCode +
				", id=" + linkId +
				", scene=" + scene +
				", packageName='" + packageName + '\'' +
				", extra='" + extra + '\'' +
				", time=" + time +
				'}';
	}
}
