/*
 * Abstract factory that turns a source context and a push content string into an Intent.
 */
package app.push.base;

import android.content.Context;
import android.content.Intent;

/**
 * Push消息Intent工厂类
 */
public abstract class PushIntentFactory {
	public abstract Intent createIntent(Context srcCntxt, String content);
}
