/*
 * Builds an about screen with two text links that open URLs from string resources, a contact line,
 * the app version and a horizontal gallery of products. In onCreate, init has to run first,
 * because setActionBarSettings and setInformation use the views and the application object it
 * looks up. On each resume the product list is taken from the application's cache when it is
 * non-empty. Otherwise it is fetched as JSON with a GET request, and the parser reports back
 * through preExecuteOurProducts and postExecuteOurProducts, which show the progress bar and then
 * fill the gallery. Tapping a gallery item opens its market URL, and the message dialog buttons
 * either retry the load or close the screen.
 */
package ru.elrivo.tv.five.online;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.ActionBar;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Gallery;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

import ru.elrivo.tv.five.online.adapter.AdapterOurProduct;
import ru.elrivo.tv.five.online.app.AndroidApplication;
import ru.elrivo.tv.five.online.item.OurProduct;
import ru.elrivo.tv.five.online.parser.JSONParser;
import ru.elrivo.tv.five.online.parser.JsonUTF8Request;
import ru.elrivo.tv.five.online.utils.Constant;
import ru.elrivo.tv.five.online.utils.Device;
import ru.elrivo.tv.five.online.utils.LoggerUtils;

/**
 * Implements the parser callback interface so that the JSONParser created in init can report
 * progress and results back to this activity.
 */
public class InfoActivity extends BaseActivity implements
        JSONParser.iJsonParserOurProducts {

    private TextView tvLink;
    private TextView rightHolders;
    private Gallery galleryOurProducts;

    private RelativeLayout layoutOurProducts;
    private RelativeLayout relativeProgressBar;
    private ActionBar actionBar;
    private JSONParser jsonParser;
    private AndroidApplication application;
    /**
     * Starts empty and is replaced either by the application's cached list in onResume or by the
     * parser's result, so it can become null when the cache returns null.
     */
    private ArrayList<OurProduct> ourProducts = new ArrayList<OurProduct>();
    private TextView tvSkype;
    private TextView versionName;

    /**
     * Opens the URL stored in string resource excelent with an ACTION_VIEW intent, so the system
     * picks which app shows it.
     */
    View.OnClickListener linkListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Intent i = new Intent(Intent.ACTION_VIEW);
            i.setData(Uri.parse(getString(R.string.excelent)));
            startActivity(i);
        }
    };

    View.OnClickListener linkListenerRightHolders = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Intent i = new Intent(Intent.ACTION_VIEW);
            i.setData(Uri.parse(getString(R.string.rightholders_url)));
            startActivity(i);
        }
    };

    /**
     * Called when the activity is first created.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The layout must be inflated before init, because every findViewById call there would
        // otherwise return null.
        setContentView(R.layout.activity_info);

        init();
        setActionBarSettings();
        setInformation();
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Runs on every resume, so the gallery gets a fresh adapter each time the screen comes
        // back.
        ourProducts = application.getOurProducts();
        // A null list and an empty list are both treated as "not cached" and start a network
        // fetch.
        if (ourProducts != null && ourProducts.size() > 0) {
            settingsGallery();
        } else {
            getOurProducts();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    /**
     * Catches Throwable so that a launch failure, such as no app able to handle the URL, is logged
     * instead of closing the screen. The "" prefix keeps the log call working when the message is
     * null.
     */
    private void goToUrl(String url) {
        try {
            Intent urlIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            startActivity(urlIntent);
        } catch (Throwable ex) {
            LoggerUtils.e("" + ex.getMessage());
        }
    }

    /**
     * Builds a new adapter over the current ourProducts each time it is called. ourProducts must
     * be non-null here, whether it came from the cache or from the parser.
     */
    private void settingsGallery() {
        AdapterOurProduct adapterOurProduct = new AdapterOurProduct(this,
                R.layout.item_our_product, ourProducts);
        galleryOurProducts.setAdapter(adapterOurProduct);

        galleryOurProducts.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position,
                                    long id) {
                // Reads the item back from the adapter bound to the gallery, so the clicked
                // position maps to the list that is actually on screen.
                AdapterOurProduct adapterOur = (AdapterOurProduct) parent
                        .getAdapter();
                OurProduct ourProduct = (OurProduct) adapterOur.getItem(position);
                goToUrl(ourProduct.getUrlAppMarket());
            }
        });
    }

    /**
     * Sends a GET to Constant.URL_OUR_PRODUCTS with no body. A successful reply goes to
     * responseListener and a failure goes to responseError.
     */
    private void getOurProducts() {
        JsonUTF8Request jsonObjectRequest = new JsonUTF8Request(
                Request.Method.GET, Constant.URL_OUR_PRODUCTS, null,
                responseListener(), responseError());
        app.addQueue(jsonObjectRequest);
    }

    /**
     * When parsing throws a JSONException, only the progress bar is hidden and the products block
     * stays on screen with no items.
     */
    private void setJsonParser(JSONObject response) {
        try {
            jsonParser.parseOurProducts(response);
        } catch (JSONException e) {
            relativeProgressBar.setVisibility(View.GONE);
            LoggerUtils.e("setJsonParser: " + e.getMessage());
        }
    }

    /**
     * Logs the raw response and passes it to setJsonParser; a new listener is created for every
     * request.
     */
    private Response.Listener<JSONObject> responseListener() {
        return new Response.Listener<JSONObject>() {

            @Override
            public void onResponse(JSONObject response) {
                LoggerUtils.i("Response: " + response);
                setJsonParser(response);
            }
        };
    }

    /**
     * On a network or server failure, hides the whole products block as well as the progress bar,
     * so no empty gallery is left showing.
     */
    private Response.ErrorListener responseError() {
        return new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                LoggerUtils.e("onErrorResponse: " + error.getMessage());
                layoutOurProducts.setVisibility(View.GONE);
                relativeProgressBar.setVisibility(View.GONE);
            }
        };
    }

    @Override
    protected void init() {
        tvLink = (TextView) findViewById(R.id.tvLink);
        rightHolders = (TextView) findViewById(R.id.rightholders);
        tvLink.setOnClickListener(linkListener);
        rightHolders.setOnClickListener(linkListenerRightHolders);
        galleryOurProducts = (Gallery) findViewById(R.id.gallery);
        relativeProgressBar = (RelativeLayout) findViewById(R.id.relativeProgressBar);
        layoutOurProducts = (RelativeLayout) findViewById(R.id.layoutOurProducts);
        // Passes this activity as the target for the parser's callbacks.
        jsonParser = new JSONParser(this, true);
        application = (AndroidApplication) getApplication();
        actionBar = getSupportActionBar();
        tvSkype = (TextView) findViewById(R.id.skype);
        versionName = (TextView) findViewById(R.id.versionName);
    }

    private void setInformation() {
        tvSkype.setText(getString(R.string.skype_value));

        versionName.setText(Device.getVersionName(this));
    }

    /**
     * Replaces the default title with a custom view built by the application, using the medium
     * Roboto typeface and the about string.
     */
    private void setActionBarSettings() {
        actionBar.setDisplayShowCustomEnabled(true);
        actionBar.setDisplayShowTitleEnabled(false);
        actionBar.setCustomView(application.getActionBarCustomTitle(
                AndroidApplication.typefaceRobotoMedium,
                getString(R.string.about)));
        actionBar.setBackgroundDrawable(getResources().getDrawable(
                R.drawable.action_bar));
        actionBar.setIcon(R.drawable.icon);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * Stores the parsed list, rebuilds the gallery from it and only then hides the progress bar.
     */
    @Override
    public void postExecuteOurProducts(
            ArrayList<OurProduct> ourProductsCallback) {
        this.ourProducts = ourProductsCallback;
        settingsGallery();
        relativeProgressBar.setVisibility(View.GONE);
    }

    /**
     * Shows the progress bar while the parser works.
     */
    @Override
    public void preExecuteOurProducts() {
        relativeProgressBar.setVisibility(View.VISIBLE);
    }

    /**
     * For either dialog, the positive button dismisses the dialog and calls onResume directly,
     * which repeats the cache check and the fetch. Any other inherited indexDialog value is
     * ignored.
     */
    @Override
    public void onMsgDialogPositiveClick(DialogFragment dialog) {
        switch (indexDialog) {
            case SERVER_ERROR_DIALOG:
                dialog.dismiss();
                onResume();
                break;
            case INTERNET_CONNECTION_DIALOG:
                dialog.dismiss();
                onResume();
                break;
        }
    }

    /**
     * For either dialog, the negative button dismisses the dialog and closes the activity; any
     * other inherited indexDialog value does nothing.
     */
    @Override
    public void onMsgDialogNegativeClick(DialogFragment dialog) {
        switch (indexDialog) {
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
