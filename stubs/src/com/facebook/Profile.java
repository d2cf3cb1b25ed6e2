// Stand-in for the Facebook SDK's Profile of the signed-in user.
package com.facebook;

public class Profile {

    private static Profile current;

    private final String firstName;

    Profile(String firstName) {
        this.firstName = firstName;
    }

    public static Profile getCurrentProfile() {
        return current;
    }

    public static void setCurrentProfile(Profile profile) {
        current = profile;
    }

    public String getFirstName() {
        return firstName;
    }
}
