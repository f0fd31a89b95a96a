/*
 * Transport error listener that Sampler installs; its constructor and onError do nothing.
 */
package prinoren;

import app.service.contract.transport.TransportErrorCallback;

class ConfigListener implements TransportErrorCallback
{
	ConfigListener(Sampler controller)
	{

	}

	@Override
	public void onError(int command, String reason)
	{

	}
}
