/*
 * Base screen that shared activities extend: it keeps the application object, shows titled message
 * dialogs while recording which dialog id is on screen, and decides between a server-error and a
 * no-connection dialog after an asynchronous connectivity check. Subclasses get the dialog button
 * callbacks through the MessageDialog listener and can read indexDialog to tell which dialog
 * answered. Small helpers toggle visibility, hide the soft keyboard and set view transparency on
 * old and new platform versions.
 */
package ru.elrivo.tv.five.online;

import android.content.Context;
import android.graphics.drawable.StateListDrawable;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.ActionBarActivity;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.inputmethod.InputMethodManager;

import java.util.ArrayList;

import ru.elrivo.tv.five.online.app.AndroidApplication;
import ru.elrivo.tv.five.online.dialogue.MessageDialog;
import ru.elrivo.tv.five.online.utils.AndroidVersion;
import ru.elrivo.tv.five.online.utils.InternetConnectionChecker;
import ru.elrivo.tv.five.online.utils.LoggerUtils;

public abstract class BaseActivity extends ActionBarActivity implements MessageDialog.MessageDialogListener {
    /**
     * Id of the most recently shown message dialog; stays -1 until showMsgDialog is first called.
     */
    public int indexDialog = -1;
    /**
     * Every dialog id ever passed to showMsgDialog, in order; onCreate seeds it with -1, and
     * nothing here removes entries.
     */
    public ArrayList<Integer> arrayIndexDialog = new ArrayList<Integer>();

    /**
     * Values passed as indexDialog, e.g. showWarningDialog uses 0 when the server failed and 1
     * when there is no connection.
     */
    public final int SERVER_ERROR_DIALOG = 0, INTERNET_CONNECTION_DIALOG = 1, CHOOSE_PLAYER_DIALOG = 2,
            UPDATE_DIALOG = 3, ERR_MESSAGE_DIALOG = 4, INFO_MESSAGE_DIALOG = 5;

    /**
     * Set only by the no-argument showWarningDialog; nothing here resets it.
     */
    protected boolean isDialogOpened = false;
    protected AndroidApplication app;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Cached for subclasses; onResume fetches it again if it is still null.
        app = (AndroidApplication) getApplication();
        arrayIndexDialog.add(-1);
    }

    protected void init(){}

    protected void showView(View view, boolean isShow){
        LoggerUtils.i("showView "+isShow);
        // GONE rather than INVISIBLE, so a hidden view also gives up its layout space.
        int show = (isShow ? View.VISIBLE : View.GONE);
        if(view != null && view.getVisibility() != show){
            view.setVisibility(show);
        } else {
            LoggerUtils.i("view is null");
        }
    }
        
    protected void getSampleStateAction(){
       final int[][] states = new int[][]{
                new int[]{android.R.attr.state_expanded},
                new int[]{}
       };
       StateListDrawable stateDrawable = new StateListDrawable();
       stateDrawable.addState(states[0], getResources().getDrawable(R.drawable.arrow_left));
       stateDrawable.addState(states[1], getResources().getDrawable(R.drawable.arrow_right));
    }
    
    public void showWarningDialog(){
    	isDialogOpened = true;
    	showWarningDialog(true);
    }
    
    public void showMsgDialog(String message, String link, String namePositiveBtn, String nameNegativeBtn, int indexDialog, boolean isCancelable){
    	// Recorded before showing, so the listener callbacks for this dialog already see its id.
    	this.indexDialog = indexDialog;
    	arrayIndexDialog.add(indexDialog);
    	// The title is always the app name; only the body text, link and button labels vary.
    	DialogFragment failed = new MessageDialog(getString(R.string.app_name), message, link,
                namePositiveBtn, nameNegativeBtn);
		failed.setCancelable(isCancelable);
		// Showing a fragment can throw, e.g. after the activity has saved its state; the trace is
		// printed, but the id stays recorded.
		try {
			failed.show(getSupportFragmentManager(),"MessageVPDialogFragment");
		} catch (Exception e) {
			e.printStackTrace();
		}
    }
    
    public void showMsgDialog(String message, String namePositiveBtn, String nameNegativeBtn, int indexDialog, boolean isCancelable){
    	this.indexDialog = indexDialog;
    	arrayIndexDialog.add(indexDialog);
    	DialogFragment failed = new MessageDialog(getString(R.string.app_name), message,
                namePositiveBtn, nameNegativeBtn);
		failed.setCancelable(isCancelable);
		try {
			failed.show(getSupportFragmentManager(),"MessageVPDialogFragment");
		} catch (Exception e) {
			e.printStackTrace();
		}
    }
    
    /**
     * Overloads without isCancelable make the dialog non-cancelable.
     */
    public void showMsgDialog(String message, String link, String namePositiveBtn, String nameNegativeBtn, int indexDialog){
    	showMsgDialog(message, link, namePositiveBtn, nameNegativeBtn, indexDialog, false);
    }
    
    public void showMsgDialog(String message, String namePositiveBtn, String nameNegativeBtn, int indexDialog){
    	showMsgDialog(message, namePositiveBtn, nameNegativeBtn, indexDialog, false);
    }
    
    /**
     * With true, the dialog is chosen only after a connectivity check finishes in the background;
     * with false, the no-connection dialog appears at once without a check.
     */
    public void showWarningDialog(boolean isAfterResponse){
        if (isAfterResponse) {
            new InternetConnectionChecker() {

                @Override
                public void internetConnectionCompleted(boolean isInternetConnectionExists) {
                    // A working connection means the request failed on the server side, so the
                    // server-error dialog (id 0) is shown; otherwise the no-connection dialog (id
                    // 1).
                    if (isInternetConnectionExists) {

                        showMsgDialog(getString(R.string.dialog_server_error),
                        		getString(R.string.dialog_repead),
                        		getString(R.string.dialog_later),
                        		SERVER_ERROR_DIALOG);
                    } else {
                        showMsgDialog(getString(R.string.dialog_internet_connection),
                        		getString(R.string.dialog_repead),
                        		getString(R.string.dialog_cancel),
                        		INTERNET_CONNECTION_DIALOG);
                    }
                }
            }.execute();
        } else {
            showMsgDialog(getString(R.string.dialog_internet_connection),
            		getString(R.string.dialog_repead),
            		getString(R.string.dialog_cancel),
            		INTERNET_CONNECTION_DIALOG);
        }
    }
    
    protected void hideKeyboard(){
        InputMethodManager inputManager = (InputMethodManager)
                getSystemService(Context.INPUT_METHOD_SERVICE);

        // check if no view has focus:
        View focusedView = getCurrentFocus();
        if (focusedView != null) {
            // HIDE_IMPLICIT_ONLY leaves the keyboard open if the user opened it explicitly.
            inputManager.hideSoftInputFromWindow(focusedView.getWindowToken(), InputMethodManager.HIDE_IMPLICIT_ONLY);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();    
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        if(app==null){
         app = (AndroidApplication) getApplication();   
        }
    }
    protected void setAlpha(View view, float alpha) {
        // View.setAlpha exists only from Honeycomb on; older versions fake it with a zero-length
        // animation whose fillAfter keeps the final alpha.
        if(!AndroidVersion.isHoneycombOrHigher()){
            AlphaAnimation alphaAnimation = new AlphaAnimation(alpha, alpha);
            alphaAnimation.setDuration(0);
            alphaAnimation.setFillAfter(true);
            view.startAnimation(alphaAnimation);
        } else {
            view.setAlpha(alpha);
        }
    }

}
