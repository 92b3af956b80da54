/*
 * Shows the agreement text as HTML with tappable links. Agreeing stores AGREEMENT_STATUS as true
 * in the default shared preferences and opens SeparateActivity; refusing just closes the screen
 * without storing anything.
 */
package ru.elrivo.tv.five.online;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.DialogFragment;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import ru.elrivo.tv.five.online.utils.LoggerUtils;

public class AgreemnentActivity extends BaseActivity {

	private TextView textAgreement;
	private Button cancelButton;
	private Button nextButton;
	private SharedPreferences mSharedPreferences;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_agreement);

	}

	@Override
	protected void onResume() {
		super.onResume();

		// init runs on every resume, so the views and listeners are set up again each time the
		// screen returns.
		init();
	}

	@SuppressWarnings("deprecation")
	@Override
	protected void init() {
		super.init();
		mSharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
		textAgreement = (TextView) findViewById(R.id.textAgreement);
		textAgreement.setText(Html.fromHtml(getString(R.string.text_agreement)));
		// LinkMovementMethod makes the links in the HTML text respond to taps.
		textAgreement.setMovementMethod(LinkMovementMethod.getInstance());
		nextButton = (Button) findViewById(R.id.agreed);
		nextButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				SharedPreferences.Editor editor = mSharedPreferences.edit();
				editor.putBoolean("AGREEMENT_STATUS", true);
				// commit writes synchronously, so the flag is saved before the next activity
				// starts.
				editor.commit();
				LoggerUtils.i("SharedPreferences commit" + mSharedPreferences.getBoolean("AGREEMENT_STATUS", false));
				Intent intent = new Intent(AgreemnentActivity.this, SeparateActivity.class);
				startActivity(intent);
				// Finishing removes this screen, so back from SeparateActivity does not return to
				// it.
				finish();
			}
		});
		cancelButton = (Button) findViewById(R.id.refused);
		cancelButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Refusing writes no preference, so the stored status is left as it was.
				finish();
			}
		});
	}

	@Override
	public void onMsgDialogPositiveClick(DialogFragment dialog) {

	}

	@Override
	public void onMsgDialogNegativeClick(DialogFragment dialog) {

	}
}
