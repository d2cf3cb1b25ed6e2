// Stand-in for Google sign-in's account: the values the sign-in screen returned.
package com.google.android.gms.auth.api.signin;

/**
 * Only id, email and name; the real account also has tokens and a photo.
 */
public class GoogleSignInAccount {

    private final String id;
    private final String email;
    private final String displayName;

    GoogleSignInAccount(String id, String email, String displayName) {
        this.id = id;
        this.email = email;
        this.displayName = displayName;
    }

    public String getId() {
        return id;
    }

    public String getEmail() {
        return email;
    }

    public String getDisplayName() {
        return displayName;
    }
}
