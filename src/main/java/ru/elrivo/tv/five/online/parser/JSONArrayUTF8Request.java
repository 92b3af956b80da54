/*
 * Sends an optional JSON object as the request body and turns the response bytes into a JSONArray
 * that Volley hands to the success listener, along with cache headers taken from the response; any
 * decoding or parsing failure goes to the error listener.
 */
package ru.elrivo.tv.five.online.parser;

import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;
import com.android.volley.toolbox.JsonRequest;

import java.io.UnsupportedEncodingException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JSONArrayUTF8Request extends JsonRequest<JSONArray> {

    public JSONArrayUTF8Request(int method, String url, JSONObject jsonRequest,
                                Response.Listener<JSONArray> listener, Response.ErrorListener errorListener) {
        // A null body object becomes a null body string for JsonRequest.
        super(method, url, (jsonRequest == null) ? null : jsonRequest.toString(),
                listener, errorListener);
    }

    @Override
    protected Response<JSONArray> parseNetworkResponse(NetworkResponse response) {
        Response<JSONArray> resPasrse;
        try {
            // The bytes are always decoded as UTF-8, whatever charset the response headers
            // declare; JSONArray then throws JSONException if the text is not a top-level array,
            // for example an object starting with "{".
            String jsonString = new String(response.data, "UTF-8");
            JSONArray jsonArray = new JSONArray(jsonString);
            resPasrse = Response.success(jsonArray, HttpHeaderParser.parseCacheHeaders(response));
        } catch (UnsupportedEncodingException e) {
            // Both failures become a ParseError, so Volley calls the error listener instead of the
            // success listener.
            resPasrse = Response.error(new ParseError(e));
        } catch (JSONException je) {
            resPasrse = Response.error(new ParseError(je));
        }
        return resPasrse;
    }
}
