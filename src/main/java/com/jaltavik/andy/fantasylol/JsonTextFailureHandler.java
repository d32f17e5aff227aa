package com.jaltavik.andy.fantasylol;

import com.loopj.android.http.JsonHttpResponseHandler;

import org.apache.http.Header;
import org.json.JSONObject;

/**
 * A JsonHttpResponseHandler whose failures all reach onFailure(int, Header[], String, Throwable):
 * a request that reached no server, or a JSON error body, comes there too.
 */
public class JsonTextFailureHandler extends JsonHttpResponseHandler {

    @Override
    public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
        onFailure(statusCode, headers, String.valueOf(errorResponse != null ? errorResponse : throwable), throwable);
    }
}
