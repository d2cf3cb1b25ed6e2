package com.ralmetra.bookbus.managers;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.FirebaseInstanceIdService;

public class MyInstanceIDListenerService extends FirebaseInstanceIdService {

    private static final String TAG = "ListenerService";
    SharedPreferences myPrefs;


    /**
     * Runs when Firebase issues a new token. The token is kept under FCM_UNIQUE_KEY in MyPrefs;
     * MODE_PRIVATE keeps the file to this app.
     */
    @Override
    public void onTokenRefresh() {
        myPrefs = getSharedPreferences("MyPrefs", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = myPrefs.edit();
        //Getting registration token
        String refreshedToken = FirebaseInstanceId.getInstance().getToken();
        editor.putString("FCM_UNIQUE_KEY", refreshedToken);
        editor.apply();
        sendRegistrationToServer(refreshedToken);
    }

    public void sendRegistrationToServer(String token) {

    }
}
