/*
 * Loads a list of categories from the server and shows them in a grid that has one column in
 * portrait and two in landscape. onCreate wires the views, then loadingCategories registers a
 * listener on the shared DomKinoRequestHelper and starts the request. A non-null response goes to
 * JSONDomKinoParser, which reports back through preExecute and postExecuteCategories; the second
 * of these builds the grid adapter and hides the progress views. Tapping a cell stores the chosen
 * category on the application and opens VideoGalleryActivitySerials. The dialog callbacks use
 * indexDialog to either retry the load or close the screen.
 */
package ru.elrivo.tv.five.online;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.ActionBar;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

import ru.elrivo.tv.five.online.adapter.AdapterDomKinoCategory;
import ru.elrivo.tv.five.online.app.AndroidApplication;
import ru.elrivo.tv.five.online.item.AutoCompleteDomKinoItem;
import ru.elrivo.tv.five.online.item.CategoryDomKino;
import ru.elrivo.tv.five.online.item.VideoDomKinoItem;
import ru.elrivo.tv.five.online.parser.JSONDomKinoParser;
import ru.elrivo.tv.five.online.parser.JsonUTF8Request;
import ru.elrivo.tv.five.online.utils.Constant;
import ru.elrivo.tv.five.online.utils.Device;
import ru.elrivo.tv.five.online.utils.DomKinoRequestHelper;
import ru.elrivo.tv.five.online.utils.LoggerUtils;

/**
 * Implements the parser's callback interface so that parse progress and results are delivered to
 * this activity.
 */
public class ActivityCategoriesSerials extends BaseActivity implements JSONDomKinoParser.iJsonParser {

	private ActionBar actionBar;
	private AndroidApplication app;

	private LinearLayout wrapperLayout;
	private LinearLayout groupGridLayout;
	private LinearLayout progressLayout;
	private LinearLayout linearEnableApp;
	private GridView mGridView;
	private Device mDevice;
	private JsonUTF8Request jsonObjectRequest;
	private JSONDomKinoParser jsonParser;
	/**
	 * This list is replaced, not cleared, on each postExecuteCategories. The same reference is
	 * given to the adapter and later to the application in goToCategory.
	 */
	private ArrayList<CategoryDomKino> listCategories = new ArrayList<CategoryDomKino>();
	/**
	 * Always 1 or 2, and set only by setGridViewSettings from the current orientation.
	 */
	private int columnsCount = 1;
	String errorMessage = "";
	String errorMessage2 = "";
	/**
	 * Null until the first configuration change arrives. setGridViewSettings then reads
	 * orientation from this object instead of from the resources.
	 */
	Configuration configuration = null;
	AdapterDomKinoCategory categoryAdapter = null;
	private TextView tvErrorMessage1;
	private TextView tvErrorMessage2;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		LoggerUtils.i("onCreate ActivityCategories");
		setContentView(R.layout.activity_categories_effect);
		// Resets the application-wide static counter before a fresh load starts.
		AndroidApplication.loadedCategoryCounter = 0;
		// init must run first, because setActionBarSettings and setGridViewSettings use the
		// actionBar and mGridView fields that it fills.
		init();
		setActionBarSettings();
		setGridViewSettings();
		linearEnableApp.setVisibility(View.GONE);
		loadingCategories();
	}

	private void showActionProgressBar(boolean isShow) {

		LoggerUtils.i("ActivityCategories showActionProgressBar " + isShow);
		// The wrapper and progress layouts are toggled together. The grid is disabled while they
		// show, so a second tap cannot start another navigation.
		wrapperLayout.setVisibility(isShow ? View.VISIBLE : View.GONE);
		progressLayout.setVisibility(isShow ? View.VISIBLE : View.GONE);
		disableView(mGridView, isShow);

	}

	@Override
	protected void onResume() {
		super.onResume();
		LoggerUtils.i("onResume ActivityCategories");
		if (mGridView != null)
			mGridView.setOnItemClickListener(gridViewItemListener);
	}

	@Override
	protected void onPause() {
		super.onPause();
		LoggerUtils.i("onPause ActivityCategories");
		// Clears any progress shown by a grid tap, so the screen is usable again when the user
		// comes back.
		showActionProgressBar(false);
		// The click listener is removed here and put back in onResume, so taps are ignored while
		// the activity is not in the foreground.
		if (mGridView != null)
			mGridView.setOnItemClickListener(null);
	}

	private void loadingCategories() {
		mGridView.setVisibility(View.VISIBLE);
		// The listener is set on the singleton helper before executeCategories runs, so the
		// response has a receiver.
		DomKinoRequestHelper.getInstance().setCategoriesResponseListener(
				new DomKinoRequestHelper.CategoriesResponseListener() {

					@Override
					public void responseCompleted(final JSONObject jsonObject) {
						// Handling is posted to the UI thread because it changes views and the
						// adapter.
						runOnUiThread(new Runnable() {

							public void run() {
								LoggerUtils.i("Json: " + jsonObject);
								// A null object means there is nothing to parse. The warning
								// dialog then offers retry or exit through the dialog callbacks.
								if (jsonObject == null) {
									showWarningDialog();
								} else {
									setJsonSettings(jsonObject);
								}
							}
						});
					}
				});
		DomKinoRequestHelper.getInstance().executeCategories();
	}

	private void checkEnableApplication() {
		JsonUTF8Request jsonUTF8Request = new JsonUTF8Request(Request.Method.GET, Constant.URL_ENABLE_APP, null, enableResponseListener(),
				enableResponseError());
		app.addQueue(jsonUTF8Request);
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// Kept so that setGridViewSettings uses the new orientation. For example, rotating to
		// landscape sets two columns and redraws any existing adapter.
		configuration = newConfig;
		setGridViewSettings();
	}

	private boolean isEnableApp(JSONObject jsonObject) {
		JSONObject necessaryObject = JSONDomKinoParser.getNecessaryAppFromJson(jsonObject, mDevice);
		LoggerUtils.i("necessaryObject: " + necessaryObject);
		boolean result = true;
		if (necessaryObject == null)
			return result;

		try {
			result = necessaryObject.getBoolean("enabled");
			errorMessage = necessaryObject.getString("error_message");
			errorMessage2 = necessaryObject.getString("error_message2");
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return result;
	}

	private Response.Listener<JSONObject> enableResponseListener() {
		return new Response.Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject jsonObject) {
				LoggerUtils.i("Response: " + jsonObject.toString());
				if (isEnableApp(jsonObject)) {
					loadingCategories();
				} else {
					if (errorMessage.length() > 0)
						tvErrorMessage1.setText(errorMessage);
					if (errorMessage2.length() > 0)
						tvErrorMessage2.setText(errorMessage2);
					linearEnableApp.setVisibility(View.VISIBLE);
					showActionProgressBar(false);
				}
			}
		};
	}

	private Response.ErrorListener enableResponseError() {
		return new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				LoggerUtils.i("onErrorResponse:" + error.getMessage());
				loadingCategories();
			}
		};
	}

	private Response.Listener<JSONObject> responseListener() {
		return new Response.Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject response) {
				LoggerUtils.i("Response: " + response.toString());
				if (response == null) {
					showWarningDialog();
				} else {
					setJsonSettings(response);
				}
			}
		};
	}

	private Response.ErrorListener responseError() {
		return new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				LoggerUtils.e("onErrorResponse: " + error.getMessage());
				showWarningDialog();
			}
		};
	}

	@Override
	protected void init() {
		mDevice = Device.getInstance(this);
		app = (AndroidApplication) getApplication();
		actionBar = getSupportActionBar();
		linearEnableApp = (LinearLayout) findViewById(R.id.linearEnableApp);
		tvErrorMessage1 = (TextView) findViewById(R.id.error_message);
		tvErrorMessage2 = (TextView) findViewById(R.id.error_message_1);

		mDevice = Device.getInstance(this);
		jsonParser = new JSONDomKinoParser(this);
		groupGridLayout = (LinearLayout) findViewById(R.id.groupGridLayout);
		mGridView = (GridView) findViewById(R.id.gridView);
		progressLayout = (LinearLayout) findViewById(R.id.progressLayout);
		groupGridLayout.setVisibility(View.VISIBLE);
		wrapperLayout = (LinearLayout) findViewById(R.id.wrapper);
	}

	private void setActionBarSettings() {
		actionBar
				.setTitle(app
						.getActionBarTitle(AndroidApplication.typefaceRobotoMedium, getString(R.string.title_categories).toUpperCase()));
		actionBar.setBackgroundDrawable(getResources().getDrawable(R.drawable.action_bar));
		actionBar.setIcon(R.drawable.icon);
	}

	private void disableView(View view, boolean isDisable) {
		view.setEnabled(!isDisable);
	}

	private void setGridViewSettings() {
		// Example: a landscape device gives columnsCount 2, and any other orientation gives 1.
		if (configuration == null) {
			columnsCount = getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE ? 2 : 1;
		} else {
			columnsCount = configuration.orientation == Configuration.ORIENTATION_LANDSCAPE ? 2 : 1;
		}

		mGridView.setNumColumns(columnsCount);
		// The click listener is also reattached here, so it is present from onCreate onward.
		mGridView.setOnItemClickListener(gridViewItemListener);

		// The adapter exists only after the first postExecuteCategories. Before that, only the
		// grid's column count changes.
		if (categoryAdapter != null) {
			categoryAdapter.setColumnNumber(columnsCount);
			categoryAdapter.notifyDataSetChanged();
		}
	}

	private void setJsonSettings(JSONObject response) {
		try {
			// The parser delivers its results through preExecute and postExecuteCategories. A
			// JSONException here shows the same warning dialog as a null response.
			jsonParser.parseCategories(response);
		} catch (JSONException e) {
			LoggerUtils.e(ActivityCategories.class.getCanonicalName() + "/setJsonSettings: " + e.getMessage());
			showWarningDialog();
		}

		LoggerUtils.i("ListCategories: " + listCategories.size());
	}

	private void setGridViewAdapter() {
		// Receives two item layouts and the current column count, so the adapter can lay out cells
		// for one or two columns.
		categoryAdapter = new AdapterDomKinoCategory(this, R.layout.item_category, R.layout.item_catrgory_icon_right, listCategories, columnsCount);
		mGridView.setAdapter(categoryAdapter);

	}

	private void goToCategory() {
		// The full list is stored on the application and the shared bitmap cache is emptied before
		// the gallery activity starts.
		app.setDomKinoCategories(listCategories);
		Intent intent = new Intent(this, VideoGalleryActivitySerials.class);
		AndroidApplication.bitmapMemoryCache.clear();
		startActivity(intent);
	}

	AdapterView.OnItemClickListener gridViewItemListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
			// Shows progress and disables the grid until onPause hides them again.
			showActionProgressBar(true);
			AdapterDomKinoCategory adapterCategory = (AdapterDomKinoCategory) adapterView.getAdapter();
			CategoryDomKino category = adapterCategory.getItem(position);
			// The selected category's name and object are saved on the application before the
			// gallery is opened.
			AndroidApplication.mSelectedMenuItemName = category.getName();
			app.setCurrentDomKinoCategory(category);
			goToCategory();
		}
	};

	@Override
	public void onBackPressed() {
		// Back closes this screen directly.
		finish();
	}

	@Override
	public void preExecute() {
		LoggerUtils.i("preExecute ActivityCategories");
		// Called by the parser before it works, so the grid stays disabled during parsing.
		showActionProgressBar(true);
	}

	@Override
	public void postExecuteCategories(ArrayList<CategoryDomKino> categories) {
		// A new list is built, so the list held by the old adapter is left unchanged.
		listCategories = new ArrayList<CategoryDomKino>();
		listCategories.addAll(categories);
		setGridViewAdapter();
		showActionProgressBar(false);
	}

	@Override
	public void postExecuteVideos(ArrayList<VideoDomKinoItem> videoItems) {
	}

	@Override
	public void postExecuteAutoComplete(ArrayList<AutoCompleteDomKinoItem> autoCompletes) {
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onMsgDialogPositiveClick(DialogFragment dialog) {

		// indexDialog selects which dialog was shown: 0 retries the category load, 1 also restarts
		// the queue.
		switch (indexDialog) {
		// On a server error, the load is started again and the dialog is closed.
		case SERVER_ERROR_DIALOG: {
			loadingCategories();
			dialog.dismiss();
			break;
		}

		case INTERNET_CONNECTION_DIALOG: {
			loadingCategories();
			app.getQueue().start();
			showActionProgressBar(false);
			dialog.dismiss();
			break;
		}
			
		}
	}

	@Override
	public void onMsgDialogNegativeClick(DialogFragment dialog) {

		// For either dialog, the negative button closes the dialog and then the activity.
		switch (indexDialog) {
		case SERVER_ERROR_DIALOG: {
			dialog.dismiss();
			finish();
			break;
		}
		case INTERNET_CONNECTION_DIALOG: {
			dialog.dismiss();
			finish();
			break;
		}

		}
	}

}
