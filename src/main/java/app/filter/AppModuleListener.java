package app.filter;

import android.app.Application;

import java.util.HashMap;

/**
 * 业务模块上报的监听
 * 
 */
public interface AppModuleListener {
	/**
	 * 上报数据
	 *
	 * @param modleId   业务模块id
	 * @param extendMap 自定义扩展上报字段
	 */
	public void report(int modleId, HashMap<String, String> extendMap);
	
	/**
	 * Takes the Application the module is initialised with.
	 */
	public void init(Application application);


}
