/*
 * Carries the settings handed to push setup: a callback receiver, a build number, an intent
 * factory and an error handler. Instances come only from PushConfigBuilder. Its build copies the
 * receiver, error handler and build number, and it rejects a config with no receiver or with a
 * negative build number.
 */
package app.push.base;

/**
 * Push配置类
 */
public class PushConfig {
	/**
	 * 接收回调服务
	 */
	public PushReceiver receiver;
	
	/**
	 * 构建号
	 */
	public int buildNo;
	
	/**
	 * Intent工厂
	 */
	public PushIntentFactory intentFactory;
	
	/**
	 * 异常处理器
	 */
	public PushErrorHandler errorHandler;

	private PushConfig() {
	}
	
	public static class PushConfigBuilder {
		private PushReceiver receiver;
		private PushErrorHandler errorHandler;
		/**
		 * Starts at -1, so build fails unless setBuildNo is given zero or more.
		 */
		private int buildNo = -1;
		
		public PushConfigBuilder setReceiver(PushReceiver receiver) {
			this.receiver = receiver;
			return this;
		}
		
		public PushConfigBuilder setErrorHandler(PushErrorHandler errorHandler) {
			this.errorHandler = errorHandler;
			return this;
		}
		
		public PushConfigBuilder setBuildNo(int buildNo) {
			this.buildNo = buildNo;
			return this;
		}
		
		public PushConfig build() {
			PushConfig config = new PushConfig();
			config.receiver = this.receiver;
			config.errorHandler = this.errorHandler;
			config.buildNo = this.buildNo;
			// Example: setReceiver(r) with no setBuildNo leaves buildNo at -1, so this throws
			// IllegalArgumentException.
			if (config.receiver == null || config.buildNo < 0)
				throw new IllegalArgumentException(
						"when DorveRaService build, rcvService == null || buildNo < 0");
			return config;
		}
	}
}
