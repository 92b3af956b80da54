/*
 * Hands the request body to the base JsonRequest in string form. On response, it decodes the raw
 * bytes and builds a JSONObject, returning either success with cache headers or a ParseError for
 * the error listener.
 */
package ru.elrivo.tv.five.online.parser;

import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;
import com.android.volley.toolbox.JsonRequest;

import java.io.UnsupportedEncodingException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Volley request whose response body is always decoded as UTF-8, whatever charset the response
 * headers declare, and parsed as a top-level JSON object.
 */
public class JsonUTF8Request extends JsonRequest<JSONObject> {

    public JsonUTF8Request(int method, String url, JSONObject jsonRequest,
                           Response.Listener<JSONObject> listener, Response.ErrorListener errorListener) {
        // A null body stays null rather than becoming the text "null".
        super(method, url, (jsonRequest == null) ? null : jsonRequest.toString(),
                listener, errorListener);
    }

    @Override
    protected Response<JSONObject> parseNetworkResponse(NetworkResponse response) {
        Response<JSONObject> resPasrse;
        try {
            // The charset in the headers is ignored, so a body sent in another encoding can decode
            // into the wrong characters.
            String jsonString = new String(response.data, "UTF-8");
            JSONObject jsonObject = new JSONObject(jsonString);
            // The cache entry is built from the response headers, so Volley caches this result by
            // the server's rules.
            resPasrse = Response.success(jsonObject, HttpHeaderParser.parseCacheHeaders(response));
        } catch (UnsupportedEncodingException e) {
            // Java guarantees UTF-8 support, so this branch only satisfies the checked exception.
            resPasrse = Response.error(new ParseError(e));
        } catch (JSONException je) {
            // A body that is not a JSON object, e.g. a top-level array, ends here as a ParseError.
            resPasrse = Response.error(new ParseError(je));
        }
        return resPasrse;
    }
}
