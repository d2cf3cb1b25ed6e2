// Stand-in for the Facebook SDK's CallbackManager: turns the login screen's result into the login callback.
package com.facebook;

import android.app.Activity;
import android.content.Intent;

import com.facebook.login.LoginResult;

public class CallbackManager {

    public static final int LOGIN_REQUEST_CODE = 64206;

    private FacebookCallback<LoginResult> loginCallback;

    public void setLoginCallback(FacebookCallback<LoginResult> callback) {
        loginCallback = callback;
    }

    /**
     * Unlike the SDK's version, this returns void rather than a boolean, and it reads the account
     * from the result intent's id, name, token and email extras.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode != LOGIN_REQUEST_CODE || loginCallback == null) {
            return;
        }
        if (resultCode == Activity.RESULT_CANCELED) {
            loginCallback.onCancel();
            return;
        }
        String id = data == null ? null : data.getStringExtra("id");
        String name = data == null ? null : data.getStringExtra("name");
        String token = data == null ? null : data.getStringExtra("token");
        if (resultCode != Activity.RESULT_OK || id == null || name == null || token == null) {
            loginCallback.onError(new FacebookException("No account in the login result"));
            return;
        }
        AccessToken accessToken = new AccessToken(token, id, name, data.getStringExtra("email"));
        AccessToken.setCurrentAccessToken(accessToken);
        Profile.setCurrentProfile(new Profile(name.trim().split("\\s+")[0]));
        loginCallback.onSuccess(new LoginResult(accessToken));
    }

    public static class Factory {

        public static CallbackManager create() {
            return new CallbackManager();
        }
    }
}
