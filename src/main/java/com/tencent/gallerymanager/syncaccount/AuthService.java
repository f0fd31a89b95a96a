/*
 * Serves the system account framework: onBind returns the IBinder of an AccountAuthenticator built
 * with this service. The authenticator is created in onCreate, or by getAuthenticator if it is
 * still null.
 */
package com.tencent.gallerymanager.syncaccount;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * 账户(登录)Service：用于系统内添加账户操作的绑定
 */

public class AuthService extends Service {
	//定义账户管理对象
	private AccountAuthenticator authenticator;


	@Override
	public void onCreate() {
		authenticator = new AccountAuthenticator(this,this);
	}

	private AccountAuthenticator getAuthenticator(){
		if(authenticator == null){
			authenticator = new AccountAuthenticator(this,this);
		}
		return authenticator;
	}

	@Override
	public IBinder onBind(Intent intent) {
		return getAuthenticator().getIBinder();
	}
}
