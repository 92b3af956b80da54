/*
 * Connects the push library to a host activity. The constructor starts the push manager with ids
 * taken from abstract getters. Events then arrive either as intent extras passed to checkMessage
 * or as broadcasts caught by the two receivers, which the host registers in onResume and
 * unregisters in onPause. checkMessage sends each event to the matching abstract handler, and
 * pushed messages also go through doOnMessageReceive. The helper holds the activity for its
 * lifetime and edits that activity's intent in place.
 */
package net.raltador.push.helper;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.view.View;

import com.arellomobile.android.push.BasePushMessageReceiver;
import com.arellomobile.android.push.PushManager;
import com.arellomobile.android.push.utils.RegisterBroadcastReceiver;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class PushHelper
{
	private BroadcastReceiver mReceiver = new BasePushMessageReceiver()
	{
		protected void onMessageReceive(Intent intent)
		{
			// Broadcast pushes carry their payload as a JSON string under pw_data_json_string; as
			// with a launch extra, the subclass handler runs first, then the colour data is applied.
			String message = intent.getExtras().getString("pw_data_json_string");
			PushHelper.this.onMessageReceiveHelper(message);
			PushHelper.this.doOnMessageReceive(message);
		}
	};

	/**
	 * Registration broadcasts carry the same event extras as launch intents, so they go through
	 * checkMessage.
	 */
	private BroadcastReceiver mBroadcastReceiver = new RegisterBroadcastReceiver()
	{
		public void onRegisterActionReceive(Context context, Intent intent)
		{
			PushHelper.this.checkMessage(intent);
		}
	};
	private Activity activity;

	public abstract void onRegisteredHelper(String registrationId);

	public abstract void onUnregisteredHelper(String registrationId);

	public abstract void onMessageReceiveHelper(String message);

	public abstract void onRegisteredErrorHelper(String error);

	public abstract void onUnregisteredErrorHelper(String error);

	public abstract String getSenderIdHelper();

	public abstract String getAppIdHelper();

	public abstract boolean isBroadCastPushHelper();

	public PushHelper(Activity activity)
	{
		this.activity = activity;

		// Abstract getters are called from the constructor, so an implementation must not rely on
		// its own instance fields. The manager is a local and is not kept.
		PushManager mPushManager = new PushManager(this.activity, getAppIdHelper(), getSenderIdHelper());

		mPushManager.onStartup(this.activity);
	}

	public void checkMessage(Intent intent)
	{
		if (intent != null)
		{
			// Extras are tested in a fixed order and only the first one present is handled; an
			// intent with both PUSH_RECEIVE_EVENT and REGISTER_EVENT reports only the message.
			if (intent.hasExtra("PUSH_RECEIVE_EVENT"))
			{
				String message = intent.getExtras().getString("PUSH_RECEIVE_EVENT");
				onMessageReceiveHelper(message);
				doOnMessageReceive(message);
			}
			else if (intent.hasExtra("REGISTER_EVENT"))
			{
				onRegisteredHelper(intent.getExtras().getString("REGISTER_EVENT"));
			}
			else if (intent.hasExtra("UNREGISTER_EVENT"))
			{
				onUnregisteredHelper(intent.getExtras().getString("UNREGISTER_EVENT"));
			}
			else if (intent.hasExtra("REGISTER_ERROR_EVENT"))
			{
				onRegisteredErrorHelper(intent.getExtras().getString("REGISTER_ERROR_EVENT"));
			}
			else if (intent.hasExtra("UNREGISTER_ERROR_EVENT"))
			{
				onUnregisteredErrorHelper(intent.getExtras().getString("UNREGISTER_ERROR_EVENT"));
			}

			// Runs for every non-null intent, even one with no event extra, and edits the
			// activity's current intent rather than the intent passed in.
			resetIntentValues();
		}
	}

	// Drops the handled push extra so the event is not delivered again on resume
	private void resetIntentValues()
	{
		Intent mainAppIntent = this.activity.getIntent();

		// Same order as checkMessage, and at most one extra is removed per call.
		if (mainAppIntent.hasExtra("PUSH_RECEIVE_EVENT"))
			mainAppIntent.removeExtra("PUSH_RECEIVE_EVENT");
		else if (mainAppIntent.hasExtra("REGISTER_EVENT"))
			mainAppIntent.removeExtra("REGISTER_EVENT");
		else if (mainAppIntent.hasExtra("UNREGISTER_EVENT"))
			mainAppIntent.removeExtra("UNREGISTER_EVENT");
		else if (mainAppIntent.hasExtra("REGISTER_ERROR_EVENT"))
			mainAppIntent.removeExtra("REGISTER_ERROR_EVENT");
		else if (mainAppIntent.hasExtra("UNREGISTER_ERROR_EVENT"))
			mainAppIntent.removeExtra("UNREGISTER_ERROR_EVENT");

		// Stores the edited intent back so later getIntent calls, such as the next onResume, no
		// longer see the removed extra.
		this.activity.setIntent(mainAppIntent);
	}

	public void registerReceivers()
	{
		IntentFilter intentFilter = new IntentFilter(this.activity.getPackageName() + ".action.PUSH_MESSAGE_RECEIVE");

		// The message receiver is registered only when broadcast pushes are enabled; the
		// registration receiver is always registered.
		if (isBroadCastPushHelper()) {
			this.activity.registerReceiver(this.mReceiver, intentFilter);
		}

		this.activity.registerReceiver(this.mBroadcastReceiver,
				new IntentFilter(this.activity.getPackageName() + ".com.arellomobile.android.push.REGISTER_BROAD_CAST_ACTION"));
	}

	public void unregisterReceivers()
	{
		// Each unregister has its own try because the message receiver may never have been
		// registered. The platform throws for an unknown receiver, and swallowing that lets the
		// second unregister still run.
		try
		{
			this.activity.unregisterReceiver(this.mReceiver);
		} catch (Exception e) {
		}

		try
		{
			this.activity.unregisterReceiver(this.mBroadcastReceiver);
		} catch (Exception e) {
		}
	}

	// The custom push data may carry an RGB colour for the content background
	private void doOnMessageReceive(String message)
	{
		try
		{
			// The message must be a JSON object whose u field is itself a JSON string; a missing u
			// or non-JSON text ends in the catch with no change.
			JSONObject json = new JSONObject(message);
			JSONObject customJson = new JSONObject(json.getString("u"));

			if (customJson.has("r") && customJson.has("g") && customJson.has("b")) {
				int R = customJson.getInt("r");
				int G = customJson.getInt("g");
				int B = customJson.getInt("b");

				View view = this.activity.getWindow().getDecorView().findViewById(android.R.id.content);
				// For example r=255, g=128, b=0 gives the opaque colour 0xFFFF8000.
				view.setBackgroundColor(Color.rgb(R, G, B));
			}
		} catch (JSONException e) {
		}
	}
}
