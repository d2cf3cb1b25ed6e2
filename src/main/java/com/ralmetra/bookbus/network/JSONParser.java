package com.ralmetra.bookbus.network;

import com.ralmetra.bookbus.utils.AppConstants;

import java.util.List;

import okhttp3.FormBody;
import okhttp3.HttpUrl;
import okhttp3.Request;
import okhttp3.Response;

import org.apache.http.NameValuePair;
import org.json.JSONObject;

/**
 * Sends name/value pairs, form-encoded for POST or as the query for GET, and parses the reply as a
 * JSON object. Blocking, so callers run it off the main thread.
 */
public class JSONParser {

    /**
     * Returns null when the request fails or the body is not a JSON object.
     */
    public JSONObject makeHttpRequest(String url, String method, List<NameValuePair> params) {
        try {
            Request.Builder request = new Request.Builder();
            if (method.equals("POST")) {
                FormBody.Builder form = new FormBody.Builder();
                for (NameValuePair pair : params) {
                    form.add(pair.getName(), pair.getValue());
                }
                request.url(url).post(form.build());
            } else {
                HttpUrl.Builder query = HttpUrl.get(url).newBuilder();
                for (NameValuePair pair : params) {
                    query.addQueryParameter(pair.getName(), pair.getValue());
                }
                request.url(query.build());
            }
            try (Response response = AppConstants.okHttpClientBuilder().newCall(request.build()).execute()) {
                return new JSONObject(response.body().string());
            }
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }
}
