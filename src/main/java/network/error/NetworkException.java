/*
 * Checked exception that holds an error code and a message; a non-null message gets the current
 * network type appended when the exception is built.
 */
package network.error;

import network.util.NetworkUtils;

public class NetworkException extends Exception 
{
	private int erroCode;
	private String erroStr;
	
	public NetworkException(int err, String errStr) 
	{
		this.erroCode = err;
		this.erroStr = errStr;
		if(errStr != null){
			// Appends the enum name, e.g. "timeout networktype:CT_WIFI", and queries connectivity
			// each time an exception is built.
			this.erroStr += (" networktype:"+NetworkUtils.getNetworkType());//信息后面加上网络类型
		}
	}
	
	public int getErrCode()
	{
		return erroCode;
	}
	
	public String getErrMsg()
	{
		return erroStr;
	}
}
