/*
 * Base activity that ties a push helper to the activity lifecycle. onCreate builds an anonymous
 * PushHelper whose callbacks forward to the abstract methods here. onResume registers the
 * receivers and handles any push extra left in the current intent, and onPause unregisters them.
 * onNewIntent handles each newly delivered intent. Subclasses supply the app and sender ids and
 * get message, registration and error payloads as strings.
 */
package net.raltador.push;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import net.raltador.push.helper.PushHelper;

public abstract class PushActivity extends Activity
{
	PushHelper pushHelper;

	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// The helper's constructor calls getAppIdHelper and getSenderIdHelper, so getAppId and
		// getSenderId must already work when super.onCreate runs, before any field set later in a
		// subclass's onCreate.
		this.pushHelper = new PushHelper(this) {
			public String getAppIdHelper() {
				return PushActivity.this.getAppId();
			}

			public String getSenderIdHelper()
			{
				return PushActivity.this.getSenderId();
			}

			public void onMessageReceiveHelper(String jsonString)
			{
				PushActivity.this.onMessageReceive(jsonString);
			}

			public void onRegisteredHelper(String jsonString)
			{
				PushActivity.this.onRegistered(jsonString);
			}

			public void onUnregisteredErrorHelper(String jsonString)
			{
				PushActivity.this.onUnregisteredError(jsonString);
			}

			public void onRegisteredErrorHelper(String jsonString)
			{
				PushActivity.this.onRegisteredError(jsonString);
			}

			public void onUnregisteredHelper(String jsonString)
			{
				PushActivity.this.onUnregistered(jsonString);
			}

			public boolean isBroadCastPushHelper()
			{
				return PushActivity.this.isBroadCastPush();
			}
		};
	}

	protected void onResume()
	{
		super.onResume();
		this.pushHelper.registerReceivers();
		// Re-checking the activity's own intent on every resume handles an activity opened by a
		// push; the helper strips the handled extra, so the next resume does not deliver it again.
		this.pushHelper.checkMessage(getIntent());
	}

	protected void onPause()
	{
		super.onPause();
		// Receivers are only registered between onResume and onPause, so broadcasts sent while
		// paused are not received here.
		this.pushHelper.unregisterReceivers();
	}

	public abstract String getAppId();

	public abstract String getSenderId();

	public abstract void onMessageReceive(String message);

	public abstract void onRegistered(String registrationId);

	public abstract void onUnregistered(String registrationId);

	public abstract void onRegisteredError(String error);

	public abstract void onUnregisteredError(String error);

	public abstract boolean isBroadCastPush();

	public void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		this.pushHelper.checkMessage(intent);
	}
}
