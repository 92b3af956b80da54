/*
 * Start screen that shows a grid of categories. On a cold start it asks the server whether the app
 * is enabled for this device, then loads the category list through the shared request queue. The
 * parser calls back into preExecute and postExecuteCategories, which fill the grid. Categories
 * already cached in the application object are shown at once. Tapping a category stores it in the
 * application object and replaces this screen with a video gallery, while the serials entry loads
 * its own category set through a helper and opens the serials gallery. Load failures open a retry
 * dialog handled by the two dialog callbacks.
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

import ru.elrivo.tv.five.online.adapter.AdapterCategory;
import ru.elrivo.tv.five.online.app.AndroidApplication;
import ru.elrivo.tv.five.online.item.AutoCompleteDomKinoItem;
import ru.elrivo.tv.five.online.item.AutoCompleteItem;
import ru.elrivo.tv.five.online.item.Category;
import ru.elrivo.tv.five.online.item.CategoryDomKino;
import ru.elrivo.tv.five.online.item.VideoDomKinoItem;
import ru.elrivo.tv.five.online.item.VideoItem;
import ru.elrivo.tv.five.online.parser.JSONDomKinoParser;
import ru.elrivo.tv.five.online.parser.JSONParser;
import ru.elrivo.tv.five.online.parser.JsonUTF8Request;
import ru.elrivo.tv.five.online.utils.Constant;
import ru.elrivo.tv.five.online.utils.Device;
import ru.elrivo.tv.five.online.utils.DomKinoRequestHelper;
import ru.elrivo.tv.five.online.utils.LoggerUtils;

public class ActivityCategories extends BaseActivity
		implements JSONParser.iJsonParser
{
	/**
	 * Replaced by the cached list in onCreate or by a fresh copy in postExecuteCategories; the
	 * adapter is built over whichever list is current.
	 */
	private ArrayList<Category> listCategories = new ArrayList();

	private ActionBar actionBar;
	private GridView mGridView;
	private LinearLayout groupGridLayout;
	private LinearLayout progressLayout;
	private LinearLayout wrapperLayout;
	private LinearLayout linearEnableApp;
	/**
	 * Either 1 or 2, recomputed from the orientation in setGridViewSettings.
	 */
	private int columnsCount = 1;
	private AndroidApplication app;
	private JSONParser jsonParser;
	private JSONDomKinoParser jsonDomKinoParser;
	/**
	 * Last category request, kept for retries; null means the most recent load was the serials
	 * load, and the positive dialog button checks this.
	 */
	private JsonUTF8Request jsonObjectRequest;

	private Device mDevice;
	private String errorMessage = "";
	private String errorMessage2 = "";
	private TextView tvErrorMessage1;
	private TextView tvErrorMessage2;
	/**
	 * Set only by onConfigurationChanged; while it is null, setGridViewSettings reads the resource
	 * configuration instead.
	 */
	Configuration configuration = null;
	AdapterCategory categoryAdapter = null;
	AdapterView.OnItemClickListener gridViewItemListener = new AdapterView.OnItemClickListener()
	{
		public void onItemClick(AdapterView<?> parent, View view, int position, long id)
		{
			// Caches the shown list in the application object before leaving, so coming back to
			// this screen skips the network load.
			ActivityCategories.this.app.setCategories(ActivityCategories.this.listCategories);
			// The overlay disables the grid, so a second tap cannot start another navigation while
			// this one runs.
			ActivityCategories.this.showActionProgressBar(true);
			AdapterCategory adapterCategory = (AdapterCategory) parent.getAdapter();
			Category category = adapterCategory.getItem(position);
			// Category 100 opens the DomKino serials section
			if (category.getId() == 100) {
				LoggerUtils.i("categoryId: " + category.getId());
				LoggerUtils.i("app.getCurrentDomKinoCategory() " + ActivityCategories.this.app.getCurrentDomKinoCategory());
				// On the first visit the serial categories are loaded from the network; later
				// visits reuse the category remembered in the application object.
				if (ActivityCategories.this.app.getCurrentDomKinoCategory() == null) {
					ActivityCategories.this.loadingCategories(null);
				} else {
					ActivityCategories.this.goToCategory(ActivityCategories.this.app.getCurrentDomKinoCategory());
				}
			} else {
				// Stored statically for the next screen to read.
				AndroidApplication.mSelectedMenuItemName = category.getName();
				ActivityCategories.this.app.setCurrentCategory(category);
				ActivityCategories.this.goToCategory();
			}
		}
	};

	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		LoggerUtils.i(ActivityCategories.class.getName() + " onCreate");
		setContentView(R.layout.activity_categories_effect);
		// Reset before any load; the watcher thread started in postExecuteCategories waits for
		// this counter to return to zero.
		AndroidApplication.loadedCategoryCounter = 0;
		init();
		setActionBarSettings();
		setGridViewSettings();
		// 8 is View.GONE, so the disabled-app panel stays hidden unless the enable check says
		// otherwise.
		this.linearEnableApp.setVisibility(8);
		this.listCategories = this.app.getCategories();
		// An empty cache means a cold start; the enable check runs first and then leads to the
		// category request.
		if (this.listCategories.size() == 0) {
			checkEnableApplication();
		} else {
			setGridViewAdapter();
			showActionProgressBar(false);
		}
	}

	/**
	 * Shows the wrapper and progress layouts and disables the grid together, so the overlay also
	 * blocks taps.
	 */
	private void showActionProgressBar(boolean isShow)
	{
		this.wrapperLayout.setVisibility(isShow ? View.VISIBLE : View.GONE);
		this.progressLayout.setVisibility(isShow ? View.VISIBLE : View.GONE);
		disableView(this.mGridView, isShow);
	}

	protected void onResume()
	{
		super.onResume();
		// The listener is removed in onPause and set again here, so taps cannot act while the
		// activity is paused.
		if (this.mGridView != null)
			this.mGridView.setOnItemClickListener(this.gridViewItemListener);
	}

	protected void onPause()
	{
		super.onPause();
		showActionProgressBar(false);
		if (this.mGridView != null)
			this.mGridView.setOnItemClickListener(null);
		AndroidApplication.bitmapMemoryCache.clear();
	}

	private void loadingCategories()
	{
		this.mGridView.setVisibility(View.VISIBLE);
		// The request is kept in a field so the retry dialog can queue it again.
		this.jsonObjectRequest = new JsonUTF8Request(Request.Method.GET, Constant.Url.ALL_CATEGORIES, null, responseListener(), responseError());
		this.app.addQueue(this.jsonObjectRequest);
	}

	private void checkEnableApplication()
	{
		// 0 is Request.Method.GET.
		JsonUTF8Request jsonUTF8Request = new JsonUTF8Request(0, Constant.URL_ENABLE_APP, null, enableResponseListener(), enableResponseError());
		this.app.addQueue(jsonUTF8Request);
	}

	public void onConfigurationChanged(Configuration newConfig)
	{
		super.onConfigurationChanged(newConfig);
		// Kept so that this call and later calls to setGridViewSettings use the new orientation.
		this.configuration = newConfig;
		setGridViewSettings();
	}

	// Reads the "enabled" flag and the error messages for this device
	private boolean isEnableApp(JSONObject jsonObject)
	{
		// If no entry matches this device, the app counts as enabled. A JSONException leaves
		// result at true when reading enabled fails, or at the value already read when a message
		// key is missing.
		JSONObject necessaryObject = JSONParser.getNecessaryAppFromJson(jsonObject, this.mDevice);
		boolean result = true;

		if (necessaryObject != null)
		{
			try
			{
				result = necessaryObject.getBoolean("enabled");
				this.errorMessage = necessaryObject.getString("error_message");
				this.errorMessage2 = necessaryObject.getString("error_message2");
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		return result;
	}

	private Response.Listener<JSONObject> enableResponseListener() {
		return new Response.Listener<JSONObject>()
		{
			public void onResponse(JSONObject jsonObject)
			{
				LoggerUtils.i("Response: " + jsonObject.toString());
				if (ActivityCategories.this.isEnableApp(jsonObject))
				{
					ActivityCategories.this.loadingCategories();
				}
				else
				{
					// An empty message keeps the text the layout already shows.
					if (ActivityCategories.this.errorMessage.length() > 0) {
						ActivityCategories.this.tvErrorMessage1.setText(ActivityCategories.this.errorMessage);
					}
					if (ActivityCategories.this.errorMessage2.length() > 0) {
						ActivityCategories.this.tvErrorMessage2.setText(ActivityCategories.this.errorMessage2);
					}
					// 0 is View.VISIBLE; the panel replaces the progress overlay and no category
					// request is made.
					ActivityCategories.this.linearEnableApp.setVisibility(0);
					ActivityCategories.this.showActionProgressBar(false);
				}
			}
		};
	}

	private Response.ErrorListener enableResponseError() {
		return new Response.ErrorListener()
		{
			public void onErrorResponse(VolleyError error)
			{
				LoggerUtils.i("onErrorResponse:" + error.getMessage());
				// A failed enable check does not block the app; it goes straight on to loading
				// categories.
				ActivityCategories.this.loadingCategories();
			}
		};
	}

	private Response.Listener<JSONObject> responseListener() {
		return new Response.Listener<JSONObject>()
		{
			public void onResponse(JSONObject response)
			{
				LoggerUtils.i("Response: " + response.toString());
				if (response == null) {
					ActivityCategories.this.showWarningDialog();
					return;
				}
				// Parsing reports back through the iJsonParser callbacks implemented below,
				// preExecute and postExecuteCategories.
				ActivityCategories.this.setJsonSettings(response);
			}
		};
	}

	private Response.ErrorListener responseError() {
		return new Response.ErrorListener()
		{
			public void onErrorResponse(VolleyError error)
			{
				LoggerUtils.e("onErrorResponse: " + error.getMessage());
				// The dialog's positive button queues the stored request again.
				ActivityCategories.this.showWarningDialog();
			}
		};
	}

	protected void init()
	{
		this.mDevice = Device.getInstance(this);

		this.app = ((AndroidApplication) getApplication());
		this.actionBar = getSupportActionBar();
		this.linearEnableApp = ((LinearLayout) findViewById(R.id.linearEnableApp));
		this.tvErrorMessage1 = ((TextView) findViewById(R.id.error_message));
		this.tvErrorMessage2 = ((TextView) findViewById(R.id.error_message_1));

		this.mDevice = Device.getInstance(this);
		this.jsonParser = new JSONParser(this);
		this.groupGridLayout = ((LinearLayout) findViewById(R.id.groupGridLayout));
		this.mGridView = ((GridView) findViewById(R.id.gridView));
		this.progressLayout = ((LinearLayout) findViewById(R.id.progressLayout));
		this.groupGridLayout.setVisibility(View.VISIBLE);

		this.wrapperLayout = ((LinearLayout) findViewById(R.id.wrapper));
	}

	private void setActionBarSettings()
	{
		this.actionBar.setTitle(this.app.getActionBarTitle(AndroidApplication.typefaceRobotoMedium, getString(R.string.title_categories).toUpperCase()));
		this.actionBar.setBackgroundDrawable(getResources().getDrawable(R.drawable.action_bar));
		this.actionBar.setIcon(R.drawable.icon);
	}

	private void disableView(View view, boolean isShow) {
		view.setEnabled(!isShow);
	}

	// Two columns in landscape, one in portrait
	private void setGridViewSettings()
	{
		if (this.configuration == null) {
			// Rotating to landscape gives 2 columns, and portrait gives 1.
			this.columnsCount = (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE ? 2 : 1);
		} else {
			this.columnsCount = (this.configuration.orientation == Configuration.ORIENTATION_LANDSCAPE ? 2 : 1);
		}

		this.mGridView.setNumColumns(this.columnsCount);
		// Setting the listener again here also covers calls made from onConfigurationChanged.
		this.mGridView.setOnItemClickListener(this.gridViewItemListener);

		if (this.categoryAdapter != null) {
			// The adapter is updated in place rather than rebuilt, so the grid keeps its data
			// across rotation.
			this.categoryAdapter.setColumnNumber(this.columnsCount);
			this.categoryAdapter.notifyDataSetChanged();
		}
	}

	private void setJsonSettings(JSONObject response)
	{
		try
		{
			this.jsonParser.parseCategories(response);
		} catch (JSONException e) {
			LoggerUtils.e(ActivityCategories.class.getCanonicalName() + "/setJsonSettings: " + e.getMessage());
			showWarningDialog();
		}
	}

	private void setGridViewAdapter()
	{
		// Built over the current listCategories and columnsCount; later column changes reach it
		// through setGridViewSettings.
		this.categoryAdapter = new AdapterCategory(this, R.layout.item_category, R.layout.item_catrgory_icon_right, this.listCategories, this.columnsCount);
		this.mGridView.setAdapter(this.categoryAdapter);
	}

	private void loadingCategories(String s)
	{
		this.mGridView.setVisibility(View.VISIBLE);
		// No films request is kept while this load runs, so a retry runs this load again
		this.jsonObjectRequest = null;

		DomKinoRequestHelper.getInstance().setCategoriesResponseListener(new DomKinoRequestHelper.CategoriesResponseListener()
		{
			// The helper's callback may arrive off the main thread, so the view work is posted
			// with runOnUiThread.
			public void responseCompleted(final JSONObject jsonObject)
			{
				ActivityCategories.this.runOnUiThread(new Runnable()
				{
					public void run()
					{
						LoggerUtils.i("Json: " + String.valueOf(jsonObject));
						if (jsonObject == null) {
							// Because jsonObjectRequest is null here, the retry button runs this
							// serials load again.
							ActivityCategories.this.showWarningDialog();
							return;
						}
						ActivityCategories.this.setJsonSettings(jsonObject, null);
					}
				});
			}
		});
		DomKinoRequestHelper.getInstance().executeCategories();
	}

	private void setJsonSettings(JSONObject response, String s)
	{
		try
		{
			// The parser and its callbacks are created once and reused for later serial loads.
			if (this.jsonDomKinoParser == null) {
				this.jsonDomKinoParser = new JSONDomKinoParser(this, null);

				this.jsonDomKinoParser.setIJsonParser(new JSONDomKinoParser.iJsonParser()
				{
					public void preExecute()
					{
						ActivityCategories.this.showActionProgressBar(true);
					}

					public void postExecuteCategories(ArrayList<CategoryDomKino> categories)
					{
						ActivityCategories.this.app.setDomKinoCategories(categories);
						// Opens the second parsed category, at index 1, so the parsed list needs
						// at least two entries.
						ActivityCategories.this.goToCategory(categories.get(1));
					}

					public void postExecuteVideos(ArrayList<VideoDomKinoItem> videoItems)
					{
					}

					public void postExecuteAutoComplete(ArrayList<AutoCompleteDomKinoItem> autoCompletes)
					{
					}
				});
			}
			this.jsonDomKinoParser.parseCategories(response);
		} catch (JSONException e) {
			LoggerUtils.e(ActivityCategories.class.getCanonicalName() + "/setJsonSettings: " + e.getMessage());
			showWarningDialog();
		}
	}

	private void goToCategory(CategoryDomKino categoryDomKino) {
		// Only the first chosen category is stored; later calls keep the one set earlier.
		if (this.app.getCurrentDomKinoCategory() == null) {
			this.app.setCurrentDomKinoCategory(categoryDomKino);
		}
		AndroidApplication.mSelectedMenuItemName = categoryDomKino.getName();
		showActionProgressBar(false);
		Intent intent = new Intent(this, VideoGalleryActivitySerials.class);
		AndroidApplication.bitmapMemoryCache.clear();
		startActivity(intent);
		// This screen is finished, so going back from the gallery does not return here.
		finish();
	}

	private void goToCategory()
	{
		Intent intent = new Intent(this, VideoGalleryActivity.class);
		AndroidApplication.bitmapMemoryCache.clear();
		startActivity(intent);
		finish();
	}

	public void onBackPressed()
	{
		LoggerUtils.i(ActivityCategories.class.getName() + " onBackPressed");
		super.onBackPressed();
	}

	public void preExecute()
	{
		LoggerUtils.i("preExecute ActivityCategories");
		showActionProgressBar(true);
	}

	public void postExecuteCategories(ArrayList<Category> categories)
	{
		// A new list is built, so the list object given to the application object earlier is not
		// changed by addAll.
		this.listCategories = new ArrayList();
		this.listCategories.addAll(categories);
		setGridViewAdapter();
		showActionProgressBar(false);
		// The wait runs on a separate thread so the UI thread stays free; once the counter reaches
		// zero it hides the overlay on the UI thread.
		new Thread(new Runnable()
		{
			public void run()
			{
				// Busy-waits until every category has finished loading
				while (AndroidApplication.loadedCategoryCounter != 0);
				ActivityCategories.this.runOnUiThread(new Runnable()
				{
					public void run()
					{
						ActivityCategories.this.showActionProgressBar(false);
					}
				});
			}
		}).start();
	}

	public void postExecuteVideos(ArrayList<VideoItem> videoItems)
	{
	}

	public void postExecuteAutoComplete(ArrayList<AutoCompleteItem> autoCompletes)
	{
	}

	public void onDestroy()
	{
		super.onDestroy();
	}

	/**
	 * Both dialog kinds retry the stored category request and restart the queue, or the serials
	 * load when no request is stored.
	 */
	public void onMsgDialogPositiveClick(DialogFragment dialog)
	{
		if (this.jsonObjectRequest == null) {
			dialog.dismiss();
			loadingCategories(null);
			return;
		}
		switch (this.indexDialog) {
			case SERVER_ERROR_DIALOG:
				this.app.addQueue(this.jsonObjectRequest);
				// start() restarts the queue's dispatchers in case the queue was stopped.
				this.app.getQueue().start();
				showActionProgressBar(false);
				dialog.dismiss();
				break;
			case INTERNET_CONNECTION_DIALOG:
				this.app.addQueue(this.jsonObjectRequest);
				this.app.getQueue().start();
				showActionProgressBar(false);
				dialog.dismiss();
				break;
		}
	}

	public void onMsgDialogNegativeClick(DialogFragment dialog)
	{
		// Declining either dialog closes the screen.
		switch (this.indexDialog) {
			case SERVER_ERROR_DIALOG:
				dialog.dismiss();
				finish();
				break;
			case INTERNET_CONNECTION_DIALOG:
				dialog.dismiss();
				finish();
				break;
		}
	}
}
