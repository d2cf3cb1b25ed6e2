// Stand-in for the Facebook SDK's GraphRequest: "me" is answered from the token's signed-in account.
package com.facebook;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

public class GraphRequest {

    private final AccessToken accessToken;
    private final Callback callback;

    public GraphRequest(AccessToken accessToken, String graphPath, Bundle parameters, HttpMethod httpMethod,
                        Callback callback) {
        this.accessToken = accessToken;
        this.callback = callback;
    }

    /**
     * Unlike the SDK, this makes no Graph API call: the path, parameters and method are ignored,
     * and the callback gets the token's account.
     */
    public void executeAsync() {
        JSONObject object = null;
        if (accessToken != null) {
            Map<String, String> account = new HashMap<>();
            account.put("id", accessToken.userId);
            account.put("name", accessToken.name);
            if (accessToken.email != null) {
                account.put("email", accessToken.email);
            }
            object = new JSONObject(account);
        }
        final GraphResponse response = new GraphResponse(object);
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.onCompleted(response);
            }
        });
    }

    public interface Callback {

        void onCompleted(GraphResponse response);
    }
}
