package com.ralmetra.bookbus.network;

import com.ralmetra.bookbus.utils.AppConstants;

import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONObject;

/**
 * POSTs a JSON object and hands back the response body as text. Blocking, so callers run it off
 * the main thread.
 */
public class Jsonparsewithobject {

    private static final MediaType JSON = MediaType.parse("application/json; charset=utf-8");

    /**
     * Returns the body whatever the HTTP status, or null when the request fails.
     */
    public String postData(String url, JSONObject json) {
        try {
            Request request = new Request.Builder()
                    .url(url)
                    .post(RequestBody.create(JSON, json.toString()))
                    .build();
            try (Response response = AppConstants.okHttpClientBuilder().newCall(request).execute()) {
                return response.body().string();
            }
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }
}
