/*
 * Decides whether this device is sampled by keeping a hit flag in EventStore. When registration is
 * requested, the constructor registers a ConfigCallback for command 2211, and those callbacks
 * update the flag. A hit means the last two guid digits are below the threshold sent in the
 * config.
 */
package prinoren;

import app.service.ServiceManager;
import app.service.contract.tree.TreeCallback;
import app.service.contract.transport.JceTransport;

import java.util.ArrayList;

public class Sampler
{

	private EventStore store;

	public Sampler(boolean register)
	{
		//如果注册抽样回调
		if (register)
		{
			registerResultCallback();
		}
		store = new EventStore();
		//监听配置回调服务状态
		ServiceManager.getService(JceTransport.class).setErrorListener(new ConfigListener(this));
	}

	private void registerResultCallback()
	{
		TreeCallback resultCallback = ServiceManager.getService(TreeCallback.class);
		resultCallback.onNodeVisited(2211, new ConfigCallback(this));
	}

	final void updateHitState(ArrayList<String> range, String guid)
	{
		// range.get(0) is the threshold; an empty list or a non-numeric value throws, and
		// ConfigCallback catches it.
		if (isHitRange(Integer.parseInt(range.get(0)), guid))
		{
			store.setHit(true);
		}
		else
		{
			store.setHit(false);
		}
	}

	//取guid末两位与抽样范围比较
	private boolean isHitRange(int range, String guid)
	{
		// Example: a guid ending in "37" hits when the threshold is 50, since 37 < 50; a null guid
		// never hits.
		return guid != null && Integer.parseInt(guid.substring(guid.length() - 2)) < range;
	}

	public boolean isHit()
	{
		return store.isHit();
	}
}
