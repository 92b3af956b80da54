/*
 * Shows the activity_gratitude layout; the two dialog callbacks required by BaseActivity are
 * empty.
 */
package ru.elrivo.tv.five.online;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;

public class ActivityGratitude extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_gratitude);
    }

    @Override
    public void onMsgDialogPositiveClick(DialogFragment dialog) {

    }

    @Override
    public void onMsgDialogNegativeClick(DialogFragment dialog) {

    }
}
